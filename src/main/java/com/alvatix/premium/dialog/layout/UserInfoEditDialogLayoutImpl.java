/*
 * Lets the signed-in user pick an age and a gender and sends them to the account service. show()
 * copies both values from the account session before the dialog is built, and createView() later
 * injects the services, binds the views and fills the two fields from those copies, so the copying
 * has to come first. A click or a gained focus on either field opens a separate age or gender
 * picker, whose choice is written back into the field and re-checks whether Done may be enabled.
 * Done hands the current values to the nested UserInfoUpdater, which calls the update endpoint and
 * closes this dialog only when the response reports success. Dismissing the dialog cancels any
 * request still in flight.
 */
package com.alvatix.premium.dialog.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alvatix.account.api.OauthResponse;
import com.alvatix.account.api.UpdateUserInfoRequest;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;

import app.download.AccountManager;
import app.download.AccountService;
import app.download.IoScheduler;
import app.download.AgeFormatter;
import app.download.AppComponent;
import app.download.AccountConfig;
import app.download.DialogAnimator;
import app.download.DialogDelegate;
import app.download.DialogUtil;
import app.download.Injector;
import app.download.ToastUtil;
import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfoEditDialogLayoutImpl implements DialogDelegate {
    @BindView(com.mobiu.downloader.R.id.w3)
    TextInputEditText mAgeEt;
    @BindView(com.mobiu.downloader.R.id.ii)
    ImageView mAgeIv;
    @BindView(com.mobiu.downloader.R.id.vg)
    View mContentView;

    @BindView(com.mobiu.downloader.R.id.w5)
    View mDoneTv;
    @Inject
    public AccountService apiService;
    /**
     * Age as read from the session or returned by the age picker; 0 keeps Done disabled.
     */
    private long age;
    /**
     * One-based gender, stored as the picker index plus one, so 0 or less means nothing chosen;
     * picking index 1 stores 2.
     */
    private int gender;
    /**
     * Loaded in createView and used only to bound the indices accepted from the gender picker.
     */
    private String[] genderOptions;
    @BindView(com.mobiu.downloader.R.id.w4)
    TextInputEditText mGenderEt;
    @BindView(com.mobiu.downloader.R.id.il)
    ImageView mGenderIv;
    // When set, the next focus change is consumed without opening a picker.
    private boolean ignoreNextFocus;
    @BindView(com.mobiu.downloader.R.id.vf)
    View mMaskView;
    @BindView(com.mobiu.downloader.R.id.w1)
    View mSkipTv;
    private AlvatixDialog dialog;
    View rootView;
    @Inject
    public AccountManager userSession;
    private Context context;
    /**
     * Created on the first Done click and reused, so later submits share one loading dialog and
     * cancel any earlier request.
     */
    private UserInfoUpdater userInfoUpdater;

    public interface LayoutCallback {
        void onLayoutReady(UserInfoEditDialogLayoutImpl userInfoEditDialogLayoutImpl);
    }

    /**
     * Sends an age and gender update for the signed-in user, with a loading dialog up while the
     * request runs, and reports the outcome through ResultCallback.
     */
    public static class UserInfoUpdater {
        private Context context;
        private AccountService apiService;
        private AccountManager userSession;
        private ResultCallback resultCallback;
        /**
         * Created on the first submit and reshown on later ones, so one updater never stacks
         * several loading dialogs.
         */
        private Dialog dialog;
        private Subscription subscription;
        /**
         * Dismissing the loading dialog unsubscribes, which stops delivery of a result the user no
         * longer waits for.
         */
        private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserInfoUpdater.this.cancel();
            }
        };

        public interface ResultCallback {
            /**
             * age and gender are the values that were sent.
             */
            void onResult(boolean success, long age, int gender);
        }

        public UserInfoUpdater(Context context, AccountService apiService, AccountManager userSession, ResultCallback resultCallback) {
            this.context = context;
            this.apiService = apiService;
            this.userSession = userSession;
            this.resultCallback = resultCallback;
        }

        /**
         * Unsubscribes only while a request is live; with no request or a finished one it does
         * nothing.
         */
        public void cancel() {
            if (this.subscription != null && !this.subscription.isUnsubscribed()) {
                this.subscription.unsubscribe();
            }
        }

        public void submit(final long age, final int gender) {
            // Drops any earlier request so that only the latest submit can deliver a result.
            cancel();

            if (this.dialog == null) {
                this.dialog = DialogUtil.showLoadingDialog(this.context, com.mobiu.downloader.R.layout.h4, this.dismissListener);
            } else {
                DialogUtil.reshowLoadingDialog(this.context, this.dialog, this.dismissListener);
            }

            // Token and user id are read from the session at submit time, not when the updater is
            // built.
            final AccountManager.UserInfo info = this.userSession.getUserInfo();
            // The call carries the client id, the access token and a body with user id, age and
            // gender; null responses are filtered out before the success handler.
            this.subscription = this.apiService.updateUserInfo(AccountConfig.getClientId(), info.getToken().getAccessToken(), new UpdateUserInfoRequest.Builder().userId(info.getUserId()).age(age).gender(gender).build()).filter(new Func1() {
                public Boolean isValid(OauthResponse oauthResponse) {
                    return oauthResponse != null;
                }

                @Override
                public Object call(Object obj) {
                    return isValid((OauthResponse) obj);
                }
            }).subscribeOn(IoScheduler.SCHEDULER).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    onSuccess((OauthResponse) obj);
                }

                // Only response code 0 counts as success, which toasts and writes age and gender
                // into the session; either way the loading dialog is dismissed and the callback
                // receives the outcome with the values sent.
                public void onSuccess(OauthResponse response) {
                    if (response != null && response.code == 0) {
                        ToastUtil.show(UserInfoUpdater.this.context, com.wandoujia.rpc.R.string.operation_success);
                        UserInfoUpdater.this.userSession.updateUserInfo(info.getUserId(), age, gender);
                    } else {
                        ToastUtil.show(UserInfoUpdater.this.context, com.wandoujia.rpc.R.string.toast_operation_failed);
                    }
                    DialogUtil.dismissLoadingDialog(UserInfoUpdater.this.context, UserInfoUpdater.this.dialog);
                    if (UserInfoUpdater.this.resultCallback != null) {
                        UserInfoUpdater.this.resultCallback.onResult(response != null && response.code == 0, age, gender);
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object obj) {
                    onError((Throwable) obj);
                }

                // Any error counts as failure, so the callback gets false together with the values
                // that were sent.
                public void onError(Throwable throwable) {
                    ProductionEnv.throwExceptForDebugging(throwable);
                    ToastUtil.show(UserInfoUpdater.this.context, com.wandoujia.rpc.R.string.toast_operation_failed);
                    DialogUtil.dismissLoadingDialog(UserInfoUpdater.this.context, UserInfoUpdater.this.dialog);
                    if (UserInfoUpdater.this.resultCallback != null) {
                        UserInfoUpdater.this.resultCallback.onResult(false, age, gender);
                    }
                }
            });
        }
    }

    /** Shows the profile dialog filled with the signed-in user's age and gender. */
    public static AlvatixDialog show(Context context) {
        UserInfoEditDialogLayoutImpl layout = new UserInfoEditDialogLayoutImpl();
        // The session values must be copied before build, since createView reads them to fill the
        // fields.
        AccountManager.UserInfo info = Injector.getComponent(context).get(AccountManager.class).getUserInfo();
        layout.age = info.getAge();
        layout.gender = info.getGender();
        // The dialog is cancelable and centred, and this layout is registered as its delegate,
        // which supplies the view and receives the shown and dismiss hooks.
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(com.mobiu.downloader.R.style.lz)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setAnimator(new DialogAnimator())
                .setDelegate(layout).build();
        dialog.show();
        return dialog;
    }

    @Override
    public View createView(Context context, AlvatixDialog dialog) {
        this.context = context;
        ((AppComponent) Injector.getComponent(context)).inject(this);
        this.dialog = dialog;
        this.rootView = LayoutInflater.from(context).inflate(com.mobiu.downloader.R.layout.hg, null);
        // Binding must precede the setText calls below, which use the bound fields.
        ButterKnife.bind(this, this.rootView);
        this.genderOptions = context.getResources().getStringArray(com.wandoujia.rpc.R.array.user_info_gender_array);
        this.mAgeEt.setText(AgeFormatter.format(this.age));
        // The stored gender is one-based and getGenderName takes a zero-based index, so stored 2
        // looks up index 1.
        this.mGenderEt.setText(UserGenderEditDialogLayoutImpl.getGenderName(context, this.gender - 1));
        // Done starts disabled when either copied value is unset.
        updateDoneButton();
        return this.rootView;
    }

    @OnFocusChange(com.mobiu.downloader.R.id.w3)
    public void onAgeFocusChange(View age, boolean hasFocus) {
        // A gained focus is forwarded as a click, so focusing the field opens the picker just as a
        // tap does.
        if (hasFocus) {
            if (this.ignoreNextFocus) {
                this.ignoreNextFocus = false;
                return;
            }
            this.mAgeEt.performClick();
        }
    }

    @OnFocusChange(com.mobiu.downloader.R.id.w4)
    public void onGenderFocusChange(View gender, boolean hasFocus) {
        if (hasFocus) {
            if (this.ignoreNextFocus) {
                this.ignoreNextFocus = false;
                return;
            }
            this.mGenderEt.performClick();
        }
    }

    @OnClick({com.mobiu.downloader.R.id.w3, com.mobiu.downloader.R.id.ii})
    public void onAgeClicked(View age) {
        // Clearing the flag here keeps it from swallowing a later focus change.
        this.ignoreNextFocus = false;
        UserAgeEditDialogLayoutImpl.show(this.context, this.age, new UserAgeEditDialogLayoutImpl.OnAgeSelectListener() {
            @Override
            public void onAgeSelected(String ageString, long age) {
                // The picker opens at the current age, and only a changed age updates the field
                // and the Done state.
                if (age != UserInfoEditDialogLayoutImpl.this.age) {
                    UserInfoEditDialogLayoutImpl.this.age = age;
                    UserInfoEditDialogLayoutImpl.this.mAgeEt.setText(AgeFormatter.format(UserInfoEditDialogLayoutImpl.this.age));
                    UserInfoEditDialogLayoutImpl.this.updateDoneButton();
                }
            }
        });
    }

    @OnClick({com.mobiu.downloader.R.id.w4, com.mobiu.downloader.R.id.il})
    public void onGenderClicked(View gender) {
        this.ignoreNextFocus = false;
        UserGenderEditDialogLayoutImpl.show(this.context, new UserGenderEditDialogLayoutImpl.OnGenderSelectListener() {
            @Override
            public void onGenderSelected(String text, int index) {
                // Indices outside the option array are ignored; index 0 stores gender 1, matching
                // the minus one in createView.
                if (index >= 0 && index < UserInfoEditDialogLayoutImpl.this.genderOptions.length) {
                    UserInfoEditDialogLayoutImpl.this.gender = index + 1;
                    UserInfoEditDialogLayoutImpl.this.mGenderEt.setText(text);
                    UserInfoEditDialogLayoutImpl.this.updateDoneButton();
                }
            }
        });
    }

    /**
     * Has no body; its binding still puts a click listener on the content view, so a tap there
     * does nothing.
     */
    @OnClick(com.mobiu.downloader.R.id.vg)
    public void onContentClicked(View view) {
    }

    @OnClick(com.mobiu.downloader.R.id.w1)
    public void onSkipClicked(View skip) {
        // Skip closes without saving, then logs the skip event.
        this.dialog.dismiss();
        new ReportPropertyBuilder().setEventName("Account").setAction("update_skip").reportEvent();
    }

    @OnClick(com.mobiu.downloader.R.id.w5)
    public void onDoneClicked(View done) {
        if (this.userInfoUpdater == null) {
            // On failure the dialog stays open for another try, and the failure toast comes from
            // the updater.
            this.userInfoUpdater = new UserInfoUpdater(this.context, this.apiService, this.userSession, new UserInfoUpdater.ResultCallback() {
                @Override
                public void onResult(boolean success, long age, int gender) {
                    if (success) {
                        UserInfoEditDialogLayoutImpl.this.dialog.dismiss();
                    }
                }
            });
        }
        // The analytics event is logged right after submitting, whatever the outcome.
        this.userInfoUpdater.submit(this.age, this.gender);

        new ReportPropertyBuilder().setEventName("Account").setAction("update_info")
                .setProperty("age", this.age).setProperty("gender", this.gender).reportEvent();
    }

    @Override
    public View getContentView() {
        // Valid only after createView has bound the views.
        return this.mContentView;
    }

    @Override
    public View getMaskView() {
        return this.mMaskView;
    }

    public void onReady() {
    }

    @Override
    public void onShown() {
        new ReportPropertyBuilder().setEventName("Account").setAction("show_edit_info_dialog").reportEvent();
    }

    @Override
    public void onDismiss() {
        // Cancelling keeps a late response from toasting or writing to the session after the
        // dialog has gone.
        if (this.userInfoUpdater != null) {
            this.userInfoUpdater.cancel();
        }
    }

    private void updateDoneButton() {
        // Age 0 and gender 0 or below both count as unset; for example, age 25 with gender 0
        // leaves Done disabled.
        if (this.age == 0 || this.gender <= 0) {
            this.mDoneTv.setEnabled(false);
        } else {
            this.mDoneTv.setEnabled(true);
        }
    }
}
