/*
 * Drives the name and directory part of the download form. It binds the views, validates the typed
 * name off the main thread, and on confirm validates again before passing format, directory and
 * name to the callback. In batch mode the name views are hidden and no name is checked, so only
 * the directory is chosen. isChanged needs setFormat or setMimeType to have run first, because
 * they set defaultDir. setFilename builds the name from the format held at that moment, so it
 * belongs after setFormat.
 */
package app.download;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.InputMethodUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileNameInput {
    /**
     * Fixed at construction; it decides whether the name field is built and whether confirm checks
     * a name.
     */
    private final boolean batchMode;
    private DownloadPathPanel.Callback callback;
    public EditText dirEdit;
    public EditText filenameEdit;
    public TextInputLayout filenameLayout;
    private Format format;
    private String mimeType;
    /**
     * Trimmed text of the name field, updated on every edit unless the path is locked.
     */
    private String filename;
    /**
     * Name as set by setFilename; comparing it with filename shows whether the user changed the
     * name.
     */
    private String originalFileName;
    /**
     * The pending background check, cancelled before each new one so an older name's result cannot
     * overwrite a newer one.
     */
    private Subscription subscription;
    /**
     * Last validation error, or null; a non-empty value blocks confirm.
     */
    private String errorMessage;

    private String currentDir;  // 当前的文件夹
    /**
     * Root directory set by loadDefaultDir; isChanged compares currentDir against it.
     */
    private String defaultDir;

    public FileNameInput(View view, DownloadPathPanel.Callback callback) {
        this(view, callback, false);
    }

    public FileNameInput(View view, DownloadPathPanel.Callback callback, boolean batchMode) {
        this.callback = callback;
        this.batchMode = batchMode;
        initViews(view);
    }

    private void initViews(View view) {
        hideBatchViews(view);
        // In batch mode filenameEdit and filenameLayout stay null, and later code checks for that.
        if (!this.batchMode) {
            initFilenameEdit(view);
        }
        initDirEdit(view);
        initButtons(view);
    }

    private void hideBatchViews(View view) {
        setViewVisibility(view, R.id.zd);
        setViewVisibility(view, R.id.ze);
    }

    private void setViewVisibility(View view, int resId) {
        View child = view.findViewById(resId);
        if (child != null) {
            // GONE in batch mode and VISIBLE otherwise; a view missing from the layout is skipped.
            child.setVisibility(this.batchMode ? View.GONE : View.VISIBLE);
        }
    }

    private void initFilenameEdit(View view) {
        filenameLayout = (TextInputLayout) view.findViewById(R.id.ze);
        filenameLayout.setVisibility(View.VISIBLE);
        filenameEdit = filenameLayout.getEditText();
        if (filenameEdit == null) {
            // Fails fast when the layout has no EditText, because later code uses filenameEdit
            // without further checks.
            throw new IllegalStateException("TextInputLayout init failed or has no editText");
        }
        // A locked path makes the name read-only; the lock is read once here.
        if (callback != null && callback.isPathLocked()) {
            filenameEdit.setEnabled(false);
        } else {
            filenameEdit.setEnabled(true);
        }
        // This runs from the constructor, so filename is still null and the field starts empty
        // until setFilename.
        filenameEdit.setText(filename);
        filenameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the shown error first, so an old message does not stay visible
                // while a new check runs.
                clearError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the path is locked, edits (including setText from setFilename) neither
                // change filename nor start a check.
                if (callback == null || !callback.isPathLocked()) {
                    // Cancelling first ensures that only the result for the latest text reaches
                    // the UI.
                    cancelValidation();
                    filename = editable.toString().trim();
                    validateFilename(filename);
                }
            }
        });
    }

    private void cancelValidation() {
        if (!(this.subscription == null || this.subscription.isUnsubscribed())) {
            this.subscription.unsubscribe();
        }
    }

    private void validateFilename(String name) {
        this.subscription = Observable.just(name).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return resolveName(s);
            }

            public String resolveName(String name) {
                // The third argument is false only when the name equals the one given by
                // setFilename.
                if (name.equals(originalFileName)) {
                    return FileNames.validateName(currentDir, name, false);
                }
                return FileNames.validateName(currentDir, name, true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String error) {
                // A null or empty result means the name passed.
                if (TextUtils.isEmpty(error)) {
                    FileNameInput.this.clearError();
                } else {
                    FileNameInput.this.showError(error);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable th) {
                ProductionEnv.throwExceptForDebugging(th);
            }
        });
    }

    private void showError(String message) {
        this.errorMessage = message;
        if (this.filenameLayout != null) {
            this.filenameLayout.setError(message);
        }
    }

    private void clearError() {
        this.errorMessage = null;
        if (this.filenameLayout != null) {
            this.filenameLayout.setError(null);
        }
    }

    private void initDirEdit(View view) {
        this.dirEdit = (EditText) view.findViewById(R.id.zg);
        view.findViewById(R.id.zh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current directory to the folder picker.
                if (callback != null) {
                    callback.onPathClick(currentDir);
                }
            }
        });
    }

    public void setDirectory(String dir) {
        // currentDir is updated even without dirEdit, so getDirectory and confirm still see it.
        this.currentDir = dir;
        if (this.dirEdit != null) {
            refreshDirText();
        }
    }

    /**
     * 初始化按钮点击事件和复选框监听
     */
    private void initButtons(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.zi);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (callback != null) {
                        callback.onOverwriteChanged(isChecked);
                    }
                }
            });
        }
        view.findViewById(R.id.v7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Batch mode has no name field.
                if (filenameEdit != null) {
                    InputMethodUtil.hideInputMethod(filenameEdit);
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        view.findViewById(R.id.j3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In batch mode currentDir is passed unchanged and no name is checked.
                String resolvedPath = currentDir;
                if (!batchMode) {
                    String ext = FileNames.extensionFromMimeType(mimeType);
                    // The path passed on combines currentDir with the extension derived from
                    // mimeType, so it depends on setFormat or setMimeType having run.
                    resolvedPath = FileNames.buildName(currentDir, ext);
                    // An error still shown from live validation blocks confirm before any new
                    // check.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        return;
                    }
                    // The pending background check is dropped and the name is checked again
                    // synchronously, so confirm never acts on an outdated result.
                    cancelValidation();
                    if (callback == null || !callback.isPathLocked()) {
                        // This uses the same changed-name flag as the live check, but validates
                        // against resolvedPath, the path that is passed on.
                        errorMessage = FileNames.validateName(resolvedPath, filename, !TextUtils.equals(filename, originalFileName));
                        if (!TextUtils.isEmpty(errorMessage)) {
                            showError(errorMessage);
                            return;
                        }
                    }
                    // filenameEdit is non-null here: this branch runs only outside batch mode,
                    // where initFilenameEdit would already have thrown if it were missing.
                    InputMethodUtil.hideInputMethod(filenameEdit);
                }
                if (callback != null) {
                    callback.onDownload(format, resolvedPath, filename);
                }
            }
        });
    }

    public void setFormat(Format format) {
        this.format = format;
        this.mimeType = format.getMimeType();
        // Loading the default directory also discards any folder chosen earlier.
        loadDefaultDir();
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        loadDefaultDir();
    }

    private void loadDefaultDir() {
        this.defaultDir = Config.getRootDir();
        // Every call resets currentDir to the root, so a folder chosen with setDirectory must be
        // set after any format or MIME change.
        this.currentDir = this.defaultDir;
        refreshDirText();
    }

    private void refreshDirText() {
        this.dirEdit.setText(currentDir);
        try {
            // Moves the cursor to the end; a failure is passed to ProductionEnv with the text and
            // length, and is not rethrown here.
            this.dirEdit.setSelection(this.dirEdit.length());
        } catch (Throwable th) {
            ProductionEnv.throwExceptForDebugging(new IllegalStateException("text = " + currentDir + ", selection = " + this.dirEdit.length()));
        }
    }

    /**
     * 设置文件名
     */
    public void setFilename(String name) {
        this.originalFileName = FileNames.buildFileName(name, this.format);
        // Both fields now hold the same value, so getFilenameIfChanged returns empty until the
        // user edits the name.
        this.filename = this.originalFileName;
        if (this.filenameEdit != null) {
            // setText fires afterTextChanged, which, when the path is not locked, trims filename
            // again and starts a check.
            this.filenameEdit.setText(this.filename);
        } else {
            ProductionEnv.throwExceptForDebugging(new RuntimeException("filenameEdit is null, filename = " + this.filename + ", isBatch = " + this.batchMode));
        }
    }

    public void focusFilename() {
        // filenameLayout is set only together with filenameEdit, so checking the layout also
        // covers the edit.
        if (this.filenameLayout != null) {
            this.filenameEdit.requestFocus();
        }
    }

    public String getFilenameIfChanged() {
        // Example: original "a.mp4" edited to "b.mp4" returns "b.mp4"; with no setFilename yet, or
        // an unchanged name, the result is empty.
        return (this.originalFileName == null || this.originalFileName.equals(this.filename)) ? "" : this.filename;
    }

    public String getDirectory() {
        return this.currentDir;
    }

    public boolean isChanged() {
        // Needs setFormat or setMimeType first to set defaultDir; returns true once setDirectory
        // has picked a different folder.
        return !this.defaultDir.equals(this.currentDir);
    }
}
