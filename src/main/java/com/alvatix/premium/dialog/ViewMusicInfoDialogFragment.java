/*
 * Shows a dialog that displays a music file's metadata, lets the user pick a fetched metadata
 * candidate or type their own values, and writes the result back into the file. Opening starts a
 * background fetch of candidates, which reports back through onMetaFetched. The dialog moves
 * between three modes through switchMode: viewing the saved metadata, choosing a source, and
 * editing a draft. Each mode switch rebuilds the content view and sets cancelability. A save
 * copies the edited fields and any picked cover into the draft, writes it on a background task,
 * and on success makes the draft the shown metadata. A request counter makes sure a late cover
 * load never overwrites a newer cover.
 */
package com.alvatix.premium.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.squareup.picasso.Picasso;
import com.wandoujia.base.reflect.JavaCalls;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SharePrefSubmitor;
import com.wandoujia.base.view.EventCloseWindowDelegate;
import com.wandoujia.em.common.proto.video.MusicMetaBean;
import com.wandoujia.rpc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download.MediaFileUtil;
import app.download.AppComponent;
import app.download.ProgressDialogHelper;
import app.download.LinkOpener;
import app.download.MusicMetaUtil;
import app.download.ImageLoader2;
import app.download.BackgroundTask;
import app.download.MusicMetaFetcher;
import app.download.TaskStore;
import app.download.Injector;
import app.download.BitmapTarget;

/**
 * Dialog fragment for viewing and editing one file's music tags; it is also the close listener for
 * window events and the callback of the metadata fetcher.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewMusicInfoDialogFragment extends DialogFragment implements View.OnClickListener,
        EventCloseWindowDelegate.CloseListener, MusicMetaFetcher.Callback {
    private static final String TAG = "ViewMusicInfoDialogFragment";

    /**
     * Subscription handle for window close events; it is created in onCreateDialog only when
     * closeOnWindowEvent is set, and released in onDestroyView.
     */
    private EventCloseWindowDelegate closeDelegate;
    /**
     * When true, a window close event dismisses this dialog through close(); when false, close()
     * does nothing.
     */
    private boolean closeOnWindowEvent;

    /**
     * Metadata that was last saved to the file; it is shown in view mode, restored from saved
     * state, and replaced by the draft after a successful write.
     */
    private MediaMetadataCompat metaData;
    private TaskInfo taskInfo;

    /**
     * Draft metadata shown in edit mode; it is built from a candidate or copied from metaData, and
     * cleared after a successful save.
     */
    private MediaMetadataCompat editMeta;
    /**
     * Candidates from the fetcher, one per provider; a null result from the fetcher keeps the
     * earlier list.
     */
    private List<MusicMetaBean> musicMetaBeans;
    /**
     * Backing rows of the source list; each map holds provider_id, title, subtitle and a Boolean
     * checked flag, and exactly one row is checked.
     */
    private ArrayList<HashMap<String, Object>> sourceItems;
    /**
     * Cover picked from the gallery but not yet written; any layout rebuild discards it.
     */
    private Bitmap pendingCover;
    /**
     * Cancelable state saved before a write starts, so it can be restored when the write finishes.
     */
    private boolean wasCancelable;

    private String filePath;

    private MusicMetaFetcher fetcher;
    /**
     * Set when the user asked to choose a source while the fetch was still running, so
     * onMetaFetched continues into the chooser.
     */
    private boolean waitingForSource = false;

    private Mode mode;

    /**
     * The three screens of the dialog; mode always holds the one currently laid out.
     */
    enum Mode {
        VIEW_MUSIC_INFO,
        CHOOSE_SOURCE,
        EDIT_MUSIC_INFO;
    }

    public ViewMusicInfoDialogFragment() {
    }

    /**
     * Replaces any open dialog that has the same tag, then shows a new one. The argument bundle
     * carries the task id (-1 when no task exists), the file path and the metadata, and onCreate
     * reads them back. The fragment is first shown through a reflective call to
     * showAllowingStateLoss; if that call throws, the plain show is used instead.
     */
    public static ViewMusicInfoDialogFragment show2(Activity activity, long taskId, String filePath, MediaMetadataCompat metaData, boolean closeOnWindowEvent) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // Remove an already shown dialog.
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the dialog.
        ft.addToBackStack(null);
        // Committing with state loss allowed means removing the old dialog does not throw when the
        // activity has already saved its state.
        ft.commitAllowingStateLoss();

        ViewMusicInfoDialogFragment dialogFragment = new ViewMusicInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("TASKINFO_ID", taskId);
        bundle.putString("FILE_PATH", filePath);
        bundle.putParcelable("META", metaData);
        dialogFragment.setArguments(bundle);
        try {
            JavaCalls.callMethodOrThrow(dialogFragment, "showAllowingStateLoss", activity.getFragmentManager(), TAG);
        } catch (Exception e) {
            dialogFragment.show(activity.getFragmentManager(), TAG);
            e.printStackTrace();
        }
        dialogFragment.closeOnWindowEvent = closeOnWindowEvent;
        return dialogFragment;
    }

    /**
     * Every screen needs the task, the file path and the metadata, so the dialog is unusable
     * without all three.
     */
    private boolean isDataValid() {
        return this.taskInfo != null && !TextUtils.isEmpty(this.filePath) && this.metaData != null;
    }

    /**
     * Reads the arguments, then lets saved state override the metadata, so a saved edit survives
     * recreation. If any required value is missing, the dialog dismisses itself at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final long taskInfoId = getArguments().getLong("TASKINFO_ID");
            this.metaData = (MediaMetadataCompat) getArguments().getParcelable("META");
            this.filePath = getArguments().getString("FILE_PATH");

            // The id -1 marks a file that has no task; a task of type MP3, M4A or UNKNOWN is then
            // built from the file extension.
            if (taskInfoId == -1) {
                // No task behind this file: build a task info from the file path
                final String fileExt = FileUtil.getFileExtension(this.filePath);
                this.taskInfo = new TaskInfo(MediaUtil.isMp3(fileExt) ? TaskInfo.TaskType.TASK_MP3
                        : MediaUtil.isM4a(fileExt) ? TaskInfo.TaskType.TASK_M4A
                        : TaskInfo.TaskType.UNKNOWN);
                this.taskInfo.setFilePath(this.filePath);
            } else {
                // Otherwise the task comes from the store; if the store returns nothing,
                // isDataValid fails below.
                this.taskInfo = TaskStore.getTaskInfo(taskInfoId);
            }
        }
        if (savedInstanceState != null) {
            this.metaData = savedInstanceState.getParcelable("META");
        }
        if (!isDataValid()) {
            dismiss();
        }
    }

    /**
     * Saves only metaData; the draft, the picked cover and the mode are not kept, so a recreated
     * dialog opens again in view mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("META", this.metaData);
    }

    /**
     * Starts the candidate fetch and lays out view mode. The back key is routed to handleBack, so
     * in the edit and choose modes back steps one screen back instead of closing the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.closeOnWindowEvent) {
            closeDelegate = EventCloseWindowDelegate.initAndsubscriptionCloseEvent(this.closeDelegate, this);
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.no_frame_dialog);
        if (!isDataValid()) {
            // An empty dialog is returned when the data is invalid, because onCreate has already
            // asked for a dismiss.
            return dialog;
        }
        fetcher = MusicMetaFetcher.create(this.taskInfo, false, this);
        fetcher.start();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && handleBack();
            }
        });
        switchMode(Mode.VIEW_MUSIC_INFO, dialog);
        return dialog;
    }

    /**
     * Called by the window event delegate; it dismisses with state loss allowed, because the event
     * can arrive after the state is saved.
     */
    @Override
    public void close() {
        if (this.closeOnWindowEvent) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCloseWindowDelegate.unsubscriptionCloseEvent(this.closeDelegate);
    }

    /**
     * Stops an unfinished fetch so that its callback does not run against a closed dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fetcher != null && fetcher.isRunning()) {
            fetcher.cancel();
        }
        super.onDismiss(dialog);
    }

    /**
     * The fetched metadata argument is not used; only the candidate list is kept. Clearing fetcher
     * lets switchMode treat the fetch as done. If the user is waiting, the progress dialog is
     * closed and the chooser opens.
     */
    @Override
    public void onMetaFetched(MediaMetadataCompat meta, List<MusicMetaBean> musicMetaBeans) {
        if (musicMetaBeans != null) {
            this.musicMetaBeans = musicMetaBeans;
        }
        fetcher = null;
        if (waitingForSource) {
            ProgressDialogHelper.dismiss();
            switchMode(Mode.CHOOSE_SOURCE, getDialog());
        }
    }

    /**
     * Choosing a source while the fetch is running only shows a cancelable progress dialog and
     * leaves mode unchanged. onMetaFetched later calls this method again. Choosing a source with
     * no candidates goes straight to edit mode with a copy of metaData. Only view mode is
     * cancelable; the other modes rely on the key listener for back.
     */
    private void switchMode(Mode m, Dialog dialog) {
        if (m == Mode.CHOOSE_SOURCE && fetcher != null && fetcher.isRunning()) {
            waitingForSource = true;
            ProgressDialogHelper.show(getActivity(), getString(R.string.processing_mp3_meta), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    waitingForSource = false;
                }
            }, true);
            return;
        }
        if (m == Mode.CHOOSE_SOURCE && (musicMetaBeans == null || musicMetaBeans.isEmpty())) {
            editMeta = buildMetaForProvider(EDIT_BY_MYSELF);
            mode = Mode.EDIT_MUSIC_INFO;
        } else {
            mode = m;
        }
        if (mode == Mode.CHOOSE_SOURCE) {
            setupChooseSourceLayout(dialog);
        } else {
            populateInfoLayout(dialog);
        }
        setCancelable(mode == Mode.VIEW_MUSIC_INFO);
    }

    /**
     * Sets the text only when the id resolves to a TextView; other ids are ignored without error.
     */
    private static void setTextById(Dialog dialog, int id, String text) {
        final View v = dialog.findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView t = (TextView) v;
            t.setText(text);
        }
    }

    /**
     * Makes the EditText read-only; removing the key listener stops typing, and the focus and
     * enabled flags stop the cursor and the keyboard.
     */
    private static void lockEditText(Dialog dialog, int id) {
        final View v = dialog.findViewById(id);
        if (v != null && v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.setKeyListener(null);
            editText.setFocusable(false);
            editText.setClickable(false);
            editText.setEnabled(false);
            editText.setFocusableInTouchMode(false);
        }
    }

    private static void setViewVisibility(Dialog dialog, int id, int visibility) {
        final View v = dialog.findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Increases with each cover load or cover display; a load that finishes after a newer one has
     * started is dropped by applyAlbumArt.
     */
    private long albumArtRequestId = 0;

    /**
     * Prefers a bitmap embedded in the metadata. Otherwise it loads the art URI, scaled and
     * cropped to 400 by 400, into a target tagged with this request id. With neither, the cover
     * view is left as the layout inflated it.
     */
    private void loadAlbumArt(Dialog dialog, MediaMetadataCompat meta) {
        final long requestId = ++albumArtRequestId;
        final String artUri = meta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        final Bitmap artBitmap = meta.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        if (artBitmap != null) {
            applyAlbumArt(dialog, meta, requestId, artBitmap);
        } else if (!TextUtils.isEmpty(artUri)) {
            final AlbumArtTarget target = new AlbumArtTarget(dialog, meta, requestId);
            final AppComponent component =
                    (AppComponent) Injector.getComponent(PhoenixApplication.getAppContext());
            component.getImageLoader().load(artUri)
                    .placeholder(com.mobiu.downloader.R.drawable.df)
                    .resize(400, 400)
                    .centerCrop()
                    .into(target);
        }
    }

    /**
     * Only the newest request may apply. showCover then bumps the counter, so nothing from an
     * older load lands afterwards. The bitmap is then put into the metadata bundle under the
     * album-art key.
     */
    private void applyAlbumArt(Dialog dialog, MediaMetadataCompat meta, long requestId, Bitmap bmp) {
        if (bmp != null && requestId == albumArtRequestId) {
            showCover(dialog, bmp);
            meta.getBundle().putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp);
        }
    }

    /**
     * Bumping the counter first means a directly shown cover, such as one picked from the gallery,
     * wins over any load still in flight. The image keeps its aspect ratio inside a square as
     * large as the view's larger layout side. For example, a 200 by 200 view with a 400 by 300
     * bitmap gives scale = min(0.5, 0.667) = 0.5, so the view becomes 200 by 150.
     */
    private void showCover(Dialog dialog, Bitmap bmp) {
        ++albumArtRequestId;
        if (bmp != null) {
            final View coverImage = dialog.findViewById(com.mobiu.downloader.R.id.kr);
            if (coverImage instanceof ImageView) {
                final ImageView iv = (ImageView) coverImage;
                float maxDimension = 1.0f * Math.max(iv.getLayoutParams().width, iv.getLayoutParams().height);
                float scale = Math.min(maxDimension / bmp.getWidth(), maxDimension / bmp.getHeight());
                iv.getLayoutParams().width = (int) (bmp.getWidth() * scale);
                iv.getLayoutParams().height = (int) (bmp.getHeight() * scale);
                iv.setImageBitmap(bmp);
                iv.requestLayout();
            }
        }
    }

    /**
     * One listener serves the buttons of both layouts; the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.mobiu.downloader.R.id.a5j) { // choose_source
            chooseSource();
        } else if (id == com.mobiu.downloader.R.id.l1) { // confirm
            confirmSelectedSource();
        } else if (id == com.mobiu.downloader.R.id.pb) { // cancel
            handleBack();
        } else if (id == com.mobiu.downloader.R.id.a5i) { // save
            saveMusicInfo();
        } else if (id == com.mobiu.downloader.R.id.a5h) { // provider
            openProvider();
        } else if (id == com.mobiu.downloader.R.id.a5c || id == com.mobiu.downloader.R.id.kr) { // album_art
            onCoverClicked();
        }
    }

    /**
     * Uses the saved metadata's provider link; the link view is visible only in view mode.
     */
    private void openProvider() {
        String uri = metaData.getString("com.alvatix.metadata.PROVIDER_URI");
        if (!TextUtils.isEmpty(uri)) {
            LinkOpener.open(getActivity(), uri);
        }
    }

    private void chooseSource() {
        switchMode(Mode.CHOOSE_SOURCE, getDialog());
    }

    /**
     * Returns true when it consumed the back press. Edit goes back to the chooser if there are
     * candidates, and otherwise to view, since the chooser was skipped. Choose goes back to view.
     * In view mode it returns false, so the dialog's normal back handling runs.
     */
    private boolean handleBack() {
        if (this.mode == Mode.EDIT_MUSIC_INFO) {
            if (musicMetaBeans == null || musicMetaBeans.isEmpty()) {
                switchMode(Mode.VIEW_MUSIC_INFO, getDialog());
            } else {
                switchMode(Mode.CHOOSE_SOURCE, getDialog());
            }
        } else if (this.mode == Mode.CHOOSE_SOURCE) {
            switchMode(Mode.VIEW_MUSIC_INFO, getDialog());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Provider id of the manual-edit row; buildMetaForProvider maps it to a copy of the saved
     * metadata.
     */
    private static final String EDIT_BY_MYSELF = "self_edit";

    /**
     * Acts on the first checked row. Every row gets a checked value in buildSourceItems, so the
     * Boolean cast never sees a missing key. The choice is remembered so that the next chooser
     * preselects it.
     */
    private void confirmSelectedSource() {
        for (HashMap<String, Object> item : sourceItems) {
            if ((Boolean) item.get("checked")) {
                final String providerId = (String) item.get("provider_id");
                editMeta = buildMetaForProvider(providerId);
                saveLastProvider(providerId);
                switchMode(Mode.EDIT_MUSIC_INFO, getDialog());
                return;
            }
        }
    }

    private void onCoverClicked() {
        if (mode == Mode.EDIT_MUSIC_INFO) {
            pickCoverImage();
        }
    }

    /**
     * Validates and collects the three text fields. In edit mode an empty title keeps the dialog
     * open and focuses the title field.
     */
    private void saveMusicInfo() {
        final String title = ((TextView) getDialog().findViewById(R.id.title)).getText().toString().trim();
        final String artist = ((TextView) getDialog().findViewById(com.mobiu.downloader.R.id.a5e)).getText().toString().trim();
        final String album = ((TextView) getDialog().findViewById(com.mobiu.downloader.R.id.a5g)).getText().toString().trim();
        if (mode == Mode.EDIT_MUSIC_INFO) {
            if (title.isEmpty()) {
                getDialog().findViewById(R.id.title).requestFocus();
                return;
            }
            // Missing keys are set to empty strings so that the comparison below treats null and
            // an empty field as equal. For example, if the metadata has no artist and the artist
            // field is empty, that alone does not count as a change.
            if (editMeta.getString(MediaMetadataCompat.METADATA_KEY_TITLE) == null) {
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_TITLE, "").build();
            }
            if (editMeta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) == null) {
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "").build();
            }
            if (editMeta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == null) {
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "").build();
            }
            // Any change to the text or the cover turns the result into a manual edit: the
            // provider id becomes the manual marker, and the provider name and link are cleared.
            if (!TextUtils.equals(editMeta.getString(MediaMetadataCompat.METADATA_KEY_TITLE), title)
                    || !TextUtils.equals(editMeta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST), artist)
                    || !TextUtils.equals(editMeta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM), album)
                    || pendingCover != null) {
                // title, artist, or album changed, or cover changed -> reset providers
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString("com.alvatix.metadata.PROVIDER_ID", EDIT_BY_MYSELF).build();
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString("com.alvatix.metadata.PROVIDER_NAME", null).build();
                editMeta = new MediaMetadataCompat.Builder(editMeta).putString("com.alvatix.metadata.PROVIDER_URI", null).build();
            }
        }
        // The dialog is made non-cancelable for the length of the write; the previous state is
        // kept in wasCancelable for onSaveFinished.
        ProgressDialogHelper.show(this.getActivity(), getString(R.string.saving_music_info), null, false);
        this.wasCancelable = isCancelable();
        setCancelable(false);

        // The trimmed field values always overwrite the draft. The picked cover replaces the art
        // only when one was chosen.
        editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).build();
        editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist).build();
        editMeta = new MediaMetadataCompat.Builder(editMeta).putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album).build();
        if (pendingCover != null) {
            editMeta = new MediaMetadataCompat.Builder(editMeta).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, pendingCover).build();
        }
        runSaveTask();
    }

    /**
     * Writes the draft to the file off the main thread; onPostExecute reports the boolean result
     * back to onSaveFinished.
     */
    private void runSaveTask() {
        BackgroundTask<Void, Void, Boolean> task = new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return MusicMetaUtil.writeMetadata(editMeta, filePath);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                onSaveFinished(saved);
            }
        };
        task.execute(new Void[]{});
    }

    /**
     * Always closes the progress dialog, shows the outcome and restores cancelability. On success
     * the draft becomes the saved metadata and the task is marked as edited once. The dialog
     * returns to view mode, the file is rescanned, its cached image is invalidated, and an event
     * is sent on the bus.
     */
    private void onSaveFinished(boolean saved) {
        ProgressDialogHelper.dismiss();
        Toast.makeText(this.getActivity(), getString(saved ? R.string.save_music_info_success : R.string.save_music_info_failed), Toast.LENGTH_SHORT).show();
        setCancelable(this.wasCancelable);
        if (saved) {
            metaData = editMeta;
            editMeta = null;
            pendingCover = null;
            if (!this.taskInfo.musicInfoEdited) {
                this.taskInfo.musicInfoEdited = true;
                TaskStore.setMusicInfoEdited(this.taskInfo.id, true);
            }
            switchMode(Mode.VIEW_MUSIC_INFO, getDialog());
            MediaFileUtil.scanFile(this.filePath);
            ImageLoader2.invalidate(ImageLoader2.getCacheKey(taskInfo.getFilePath()));
            RxBus.getInstance().send(new RxBus.Event(1021));
        }
    }

    /**
     * Sets a fixed width of 300dp converted to pixels for the screen density (600 pixels at
     * density 2), with the height wrapping the content.
     */
    private void setDialogWidth(Dialog dialog) {
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.getActivity().getResources().getDisplayMetrics());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Inflates the info layout for view or edit mode and fills it from the saved metadata or the
     * draft. It throws if called in choose mode. A picked cover that has not been saved is
     * discarded here.
     */
    private void populateInfoLayout(Dialog dialog) {
        if (mode != Mode.VIEW_MUSIC_INFO && mode != Mode.EDIT_MUSIC_INFO) {
            throw new IllegalStateException();
        }
        this.pendingCover = null;
        final MediaMetadataCompat meta = mode == Mode.VIEW_MUSIC_INFO ? this.metaData : this.editMeta;
        // setContentView creates new views, which is why every text, visibility and listener below
        // is applied again on each call.
        dialog.setContentView(com.mobiu.downloader.R.layout.ly);
        setDialogWidth(dialog);
        final String titleTag = this.getActivity().getString(R.string.music_title);
        // In edit mode the title label gets an asterisk, matching the check in saveMusicInfo that
        // rejects an empty title.
        setTextById(dialog, com.mobiu.downloader.R.id.a5a, mode == Mode.EDIT_MUSIC_INFO ? titleTag + " *" : titleTag);
        setTextById(dialog, com.mobiu.downloader.R.id.a5_, FileUtil.getFileName(this.taskInfo.getFilePath()));
        setTextById(dialog, R.id.title, meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        setTextById(dialog, com.mobiu.downloader.R.id.a5g, meta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        setTextById(dialog, com.mobiu.downloader.R.id.a5e, meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        final String providerName = meta.getString("com.alvatix.metadata.PROVIDER_NAME");
        // The source line stays blank when no provider name is known.
        setTextById(dialog, com.mobiu.downloader.R.id.a5h, TextUtils.isEmpty(providerName) ? "" : this.getActivity().getString(R.string.music_search_source, providerName));
        loadAlbumArt(dialog, meta);
        final boolean editable = mode == Mode.EDIT_MUSIC_INFO;
        // Fields are locked only in view mode. Each mode switch inflates fresh views, so edit mode
        // starts with editable fields.
        if (!editable) {
            lockEditText(dialog, R.id.title);
            lockEditText(dialog, com.mobiu.downloader.R.id.a5g);
            lockEditText(dialog, com.mobiu.downloader.R.id.a5e);
        }
        // In edit mode the cover overlay is shown and the provider link hidden; cancel and save
        // appear outside view mode, and the choose-source button only in view mode.
        setViewVisibility(dialog, com.mobiu.downloader.R.id.a5c, editable ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(dialog, com.mobiu.downloader.R.id.a5h, editable ? View.GONE : View.VISIBLE);
        setViewVisibility(dialog, com.mobiu.downloader.R.id.pb, mode != Mode.VIEW_MUSIC_INFO ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(dialog, com.mobiu.downloader.R.id.a5i, mode != Mode.VIEW_MUSIC_INFO ? View.VISIBLE : View.INVISIBLE);
        setViewVisibility(dialog, com.mobiu.downloader.R.id.a5j, mode == Mode.VIEW_MUSIC_INFO ? View.VISIBLE : View.INVISIBLE);

        dialog.findViewById(com.mobiu.downloader.R.id.a5h).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.a5c).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.kr).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.pb).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.a5i).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.a5j).setOnClickListener(this);
    }

    /**
     * Inflates the chooser layout and binds sourceItems to a single-choice list. It throws if
     * called outside choose mode.
     */
    private void setupChooseSourceLayout(Dialog dialog) {
        if (mode != Mode.CHOOSE_SOURCE) {
            throw new IllegalStateException();
        }
        dialog.setContentView(com.mobiu.downloader.R.layout.lx);
        setDialogWidth(dialog);
        setTextById(dialog, com.mobiu.downloader.R.id.a5_, FileUtil.getFileName(this.taskInfo.getFilePath()));
        this.sourceItems = this.buildSourceItems();
        final SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), this.sourceItems, com.mobiu.downloader.R.layout.lz,
                new String[]{"title", "subtitle", "checked"},
                new int[]{R.id.title, com.mobiu.downloader.R.id.mi, com.mobiu.downloader.R.id.a3f});
        // A null value hides its view, which is how the manual-edit row loses its subtitle.
        // Returning false for other values lets SimpleAdapter bind them as usual, including the
        // checked Boolean on the radio button.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (data == null) {
                    view.setVisibility(View.GONE);
                    return true;
                } else {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        });
        final ListView lv = (ListView) dialog.findViewById(com.mobiu.downloader.R.id.kh);
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The checked flags in sourceItems are what confirm reads. A click on an unchecked row
        // clears every flag, sets the clicked one and redraws, so exactly one flag stays true.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RadioButton button = (RadioButton) view.findViewById(com.mobiu.downloader.R.id.a3f);
                if (!button.isChecked()) {
                    for (HashMap<String, Object> item : sourceItems) {
                        item.put("checked", false);
                    }
                    sourceItems.get(position).put("checked", true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(com.mobiu.downloader.R.id.pb).setOnClickListener(this);
        dialog.findViewById(com.mobiu.downloader.R.id.l1).setOnClickListener(this);
    }

    /**
     * Builds one row per candidate followed by a manual-edit row. Preselection goes to the
     * remembered provider, then to the saved metadata's provider, then to manual edit. For
     * example, with candidates A and B, no remembered provider and saved provider B, row B is
     * checked.
     */
    private ArrayList<HashMap<String, Object>> buildSourceItems() {
        final ArrayList<HashMap<String, Object>> ret = new ArrayList<>();
        // A null list is replaced by an empty one, so the chooser can still offer manual edit.
        if (this.musicMetaBeans == null) {
            this.musicMetaBeans = new ArrayList<>();
        }
        for (MusicMetaBean musicMetaBean : this.musicMetaBeans) {
            final HashMap<String, Object> item = new HashMap<>();
            item.put("provider_id", musicMetaBean.getProvider());
            item.put("title", String.format("%s, %s",
                    musicMetaBean.getArtist() == null ? "" : musicMetaBean.getArtist(),
                    musicMetaBean.getAlbum() == null ? "" : musicMetaBean.getAlbum()));
            item.put("subtitle", this.getActivity().getString(R.string.music_search_from_provider, musicMetaBean.getProviderName()));
            ret.add(item);
        }
        final HashMap<String, Object> item = new HashMap<>();
        item.put("provider_id", EDIT_BY_MYSELF);
        item.put("title", this.getActivity().getString(R.string.edit_by_my_self));
        item.put("subtitle", null);
        ret.add(item);

        HashMap<String, Object> lastSelected = null;
        HashMap<String, Object> currentProvider = null;
        final String lastProvider = loadLastProvider();
        for (HashMap<String, Object> candidate : ret) {
            if (TextUtils.equals((String) candidate.get("provider_id"),
                    this.metaData.getString("com.alvatix.metadata.PROVIDER_ID"))) {
                currentProvider = candidate;
            }
            if (TextUtils.equals((String) candidate.get("provider_id"), lastProvider)) {
                lastSelected = candidate;
            }
            candidate.put("checked", false);
        }
        if (lastSelected == null) {
            lastSelected = currentProvider; // select current provider if no last provider
        }
        if (lastSelected == null) {
            lastSelected = item; // select self edit if no current provider
        }
        lastSelected.put("checked", true);
        return ret;
    }

    /**
     * Manual edit copies the saved metadata; otherwise it converts the candidate whose provider
     * matches. It throws if there is no list or no match.
     */
    private MediaMetadataCompat buildMetaForProvider(String provider) {
        if (TextUtils.equals(provider, EDIT_BY_MYSELF)) {
            return new MediaMetadataCompat.Builder(this.metaData).build();
        }
        if (this.musicMetaBeans == null) {
            throw new IllegalStateException("musicMetaBeans should not be null!");
        }
        for (MusicMetaBean bean : this.musicMetaBeans) {
            if (TextUtils.equals(provider, bean.getProvider())) {
                return MusicMetaUtil.toMetadata(bean, null);
            }
        }
        throw new IllegalStateException("provider not found!");
    }

    /**
     * Stores the chosen provider id in the shared config preferences, so later choosers can
     * preselect it.
     */
    private static void saveLastProvider(String provider) {
        final SharedPreferences prefs = Config.genericConfigPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("edit_music_info_last_selected_provider", provider);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns the stored provider id, or an empty string when nothing has been stored.
     */
    private static String loadLastProvider() {
        return Config.genericConfigPrefs().getString("edit_music_info_last_selected_provider", "");
    }

    /**
     * Offers a chooser that combines a content picker with the gallery picker given as an initial
     * intent. The request code 101 is matched in onActivityResult.
     */
    private void pickCoverImage() {
        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        final Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getContentIntent.setType("image/*");

        final Intent chooserIntent = Intent.createChooser(getContentIntent, this.getActivity().getString(R.string.select_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, 101);
    }

    /**
     * Uses the result only while still in edit mode. If decoding fails, pendingCover becomes null
     * and no cover is shown, but showCover still bumps the request counter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (mode == Mode.EDIT_MUSIC_INFO) {
                pendingCover = loadBitmapFromUri(getActivity(), data.getData());
                showCover(getDialog(), pendingCover);
            }
        }
    }

    /**
     * Returns null if the stream cannot be opened or decoded, and closes the stream whether or not
     * decoding succeeded.
     */
    private static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                bmp = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Receives an asynchronous cover load; it carries the request id and metadata of the load, so
     * applyAlbumArt can drop results that arrive late.
     */
    class AlbumArtTarget implements BitmapTarget {
        private final Dialog dialog;
        private final MediaMetadataCompat meta;
        private final long requestId;

        public AlbumArtTarget(Dialog dialog, MediaMetadataCompat meta, long requestId) {
            this.dialog = dialog;
            this.meta = meta;
            this.requestId = requestId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            applyAlbumArt(dialog, meta, requestId, bitmap);
        }

        /**
         * A failed load leaves the cover untouched.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
