/*
 * Lets the user browse storage volumes and their subfolders and pick a download folder that must
 * be writable and have enough free space. onCreate builds the volume list from StorageManager and
 * resolves the start path from the intent. It then wires up a sideways breadcrumb, a folder list
 * and a confirm header. Everything is driven by currentPath and the shared displayedEntries list.
 * A click changes currentPath, and refreshList rebuilds the rows from storageEntries at the
 * virtual root or from the directory listing elsewhere, while the breadcrumb adapter is pushed or
 * popped alongside. Confirming hands an accepted path to DownloadPathSetter.
 */
package com.alvatix.premium.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.wandoujia.base.storage.StorageManager;
import com.wandoujia.base.utils.FileNameUtil;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.TextUtil;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.download.ShareLayoutInflater;
import app.download.DownloadPathSetter;
import app.download.CreateFolderDialog;
import app.download.PathConfirmView;
import app.download.PathSegmentAdapter;
import app.download.StoragePathHelper;
import app.download.ImageLoader2;

public class ChooseDownloadPathActivity extends BaseSwipeBackActivity
{

    /*
     * Entry types
     */
    private static final int ENTRY_INTERNAL_STORAGE = 0;
    /**
     * Each listed path is paired with one of these types; PathItemClickListener branches on them
     * and StoragePathHelper.getStorageIcon maps them to a row icon.
     */
    private static final int ENTRY_STORAGE = 1;
    private static final int ENTRY_DIRECTORY = 2;
    /**
     * Marks volumes StorageManager reports as unavailable; clicking one shows the cannot-write
     * alert instead of opening it.
     */
    private static final int ENTRY_INVALID_PATH = 3;
    /**
     * The synthetic "..." row that fillDirectoryEntries places first in a folder listing.
     */
    private static final int ENTRY_BACK = 4;

    /**
     * "/" here stands for the list of storage volumes, not the filesystem root; refreshList,
     * navigateUp, the menu and PathAdapter all test currentPath against it.
     */
    private static final String rootPath = File.separator;

    private RecyclerView dirRecyclerView;
    private PathSegmentAdapter dirAdapter;
    private PathConfirmView pathHeader;
    private MenuItem createFolderItem;
    private ChooseDownloadPathActivity.PathAdapter entryAdapter;
    /**
     * PathAdapter wraps this same list, so refreshList and fillDirectoryEntries mutate it in place
     * and then call notifyDataSetChanged.
     */
    private List<Pair<String /*path*/, Integer /*entry type*/>> displayedEntries =
        new ArrayList<Pair<String, Integer>>();
    /**
     * Filled once in loadStorageEntries, with available volumes first and unavailable ones after;
     * reused on every return to the root and by isStorageRoot.
     */
    private List<Pair<String /*path*/, Integer /*entry type*/>> storageEntries =
        new ArrayList<Pair<String, Integer>>();

    private String currentPath;
    private String internalStoragePath = null;
    /**
     * Bytes the download needs; confirmPath rejects a folder whose free bytes are smaller.
     */
    private long neededFileSize = 0;
    /**
     * Feeds keepDefault in confirmPath, which is passed on to DownloadPathSetter.
     */
    private boolean changeDefaultDir = false;

    public static void start(Context context, String initPath)
    {
        NavigationManager.safeStartActivity(context, intentWithDefaults(context, initPath));
    }

    public static void startForResult(Activity activity, String defaultPath, long neededFileSize,
                                      boolean changeDefaultDir)
    {
        // Both startForResult variants use request code 2, so callers receive the result under
        // that code.
        NavigationManager.startActivityForResultWithDefaults(activity,
            createIntent((Context)activity, defaultPath, neededFileSize, changeDefaultDir), 2);
    }

    public static void startForResult(Fragment fragment, String defaultPath, long neededFileSize,
                                      boolean changeDefaultDir)
    {
        NavigationManager.startFragmentForResultSafely(fragment, createIntent(
            fragment.getContext(), defaultPath, neededFileSize, changeDefaultDir), 2);
    }

    private static Intent intentWithDefaults(Context context, String initPath)
    {
        // Uses a needed size of 0, so the free-space check in confirmPath passes for any
        // non-negative free-space figure.
        return createIntent(context, initPath, 0, true);
    }

    private static Intent createIntent(Context context, String initPath, long neededFileSize, boolean changeDefaultDir)
    {
        Intent intent = new Intent(context, ChooseDownloadPathActivity.class);
        intent.putExtra("intent_init_dir", initPath);
        intent.putExtra("intent_needed_file_size", neededFileSize);
        intent.putExtra("intent_change_default_dir", changeDefaultDir);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht);
        // Storage entries must exist before initCurrentPath and initViews, because the root
        // listing copies them and the breadcrumb segments are derived from them.
        loadStorageEntries();
        // Runs before initViews, so any refreshList it triggers finds pathHeader and entryAdapter
        // still null and skips them; initViews then reads the resolved currentPath.
        initCurrentPath();
        initViews();

        // These extras are read after the views are built; only confirmPath uses them, at click
        // time.
        changeDefaultDir = getIntent().getBooleanExtra("intent_change_default_dir", false);
        neededFileSize = getIntent().getLongExtra("intent_needed_file_size", 0L);
    }

    private void loadStorageEntries()
    {
        StorageManager.getInstance().updateAvailableStorage();
        List<String> sdcardDirs = StorageManager.getInstance().getExternalStorageDirectories();
        List<String> unavailableStorageDirs = StorageManager.getInstance().getInvalidExternalStorageDirectories();
        try
        {
            // The canonical path of the primary external storage tells the internal volume apart
            // from SD cards; on IOException it stays null and every volume becomes ENTRY_STORAGE.
            internalStoragePath = Environment.getExternalStorageDirectory().getCanonicalPath();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(internalStoragePath))
        {
            for (String s : sdcardDirs)
            {
                storageEntries.add(Pair.create(s, ENTRY_STORAGE));
            }
        }
        else
        {
            for (String s : sdcardDirs)
            {
                String sdcardRealDir = null;
                try
                {
                    File dir = new File(s);
                    sdcardRealDir = dir.getCanonicalPath();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Volumes are compared by canonical path, so an alias or symlink of the primary
                // storage still counts as internal, while the entry keeps the original string s.
                if (FileNameUtil.isPathEqual(sdcardRealDir, internalStoragePath))
                {
                    storageEntries.add(Pair.create(s, ENTRY_INTERNAL_STORAGE));
                }
                else
                {
                    storageEntries.add(Pair.create(s, ENTRY_STORAGE));
                }
            }
        }

        for (String s : unavailableStorageDirs)
        {
            storageEntries.add(Pair.create(s, ENTRY_INVALID_PATH));
        }
        // The volume list is shown at first; initCurrentPath may replace it with a folder listing.
        displayedEntries.addAll(storageEntries);
    }

    private void initCurrentPath()
    {
        currentPath = getIntent().getStringExtra("intent_init_dir");
        if (TextUtils.isEmpty(currentPath))
        {
            // With no start path, the view starts at the root; the separator check below then
            // skips refreshList, because displayedEntries already holds the volume list.
            resetToRoot();
        }

        if (!File.separator.equals(currentPath))
        {
            File dir = new File(currentPath);
            // A start folder that neither exists nor can be created falls back to the root, which
            // leaves the volume list loaded above in place; otherwise the folder's listing is
            // loaded.
            if (!dir.exists() && !dir.mkdirs())
            {
                resetToRoot();
            }
            else
            {
                refreshList();
            }
        }
    }

    private void showCreateFolderDialog(final Activity activity)
    {
        new CreateFolderDialog(activity, currentPath, new CreateFolderDialog.Listener()
        {
            @Override
            public void onFolderCreated()
            {
                // Re-reads currentPath so the newly created folder appears in the list.
                refreshList();
            }
        }).show();
    }

    private void initViews()
    {
        initRecyclerView();
        initListView();
        initChooseButton();
    }

    private void initRecyclerView()
    {
        dirRecyclerView = (RecyclerView)findViewById(R.id.ww);
        // Orientation 0 is horizontal, so the breadcrumb scrolls sideways; scrolling to the last
        // segment keeps the current folder in view.
        dirRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        dirAdapter = new PathSegmentAdapter(StoragePathHelper.getPathSegments(currentPath, storageEntries),
            new PathSegmentAdapter.OnSegmentClickListener()
        {
            @Override
            public void onSegmentClick(String path)
            {
                // Tapping a breadcrumb segment jumps straight to that path and reloads its
                // listing.
                currentPath = path;
                refreshList();
            }
        });
        dirRecyclerView.setAdapter(dirAdapter);
        dirRecyclerView.scrollToPosition(dirAdapter.getSegmentCount() - 1);
    }

    private void initListView()
    {
        ListView dirListView = (ListView)findViewById(R.id.wx);
        entryAdapter = new ChooseDownloadPathActivity.PathAdapter(this, 0, displayedEntries);
        dirListView.setAdapter(entryAdapter);
        dirListView.setOnItemClickListener(new PathItemClickListener());
    }

    private void initChooseButton()
    {
        pathHeader = new PathConfirmView(findViewById(R.id.wy), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // currentPath is read when the button is pressed, so the folder confirmed is
                // whichever one is shown at that moment.
                confirmPath(ChooseDownloadPathActivity.this, currentPath);
            }
        });
        pathHeader.setPath(currentPath);
    }

    private void confirmPath(final Activity activity, final String path)
    {
        // keepDefault is true when the caller passed changeDefaultDir or when the chosen path
        // already equals Config.getRootDir().
        final boolean keepDefault = changeDefaultDir ||
                FileNameUtil.isPathEqual(path, Config.getRootDir());
        // Writability is checked first, so an unwritable folder shows that alert even if it also
        // lacks space. For example, 500 MB needed with 200 MB free shows the no-space dialog.
        if (!FileUtil.canWrite(new File(path)))
        {
            showCannotWriteAlert(path);
        }
        else if (neededFileSize > FileUtil.getAvailableBytes(path))
        {
            new SimpleMaterialDesignDialog.Builder(this)
                .setTitle(com.wandoujia.rpc.R.string.no_enough_space)
                .setMessage(com.wandoujia.rpc.R.string.no_enough_space_dialog_message)
                // Neither button saves a folder with too little space; the user picks another.
                .setNegativeButton(com.wandoujia.rpc.R.string.cancel, null)
                .setPositiveButton(com.wandoujia.rpc.R.string.choose_again, null)
                .create().show();
        }
        else
        {
            new DownloadPathSetter(activity, path, keepDefault).execute();
        }
    }

    private void showCannotWriteAlert(String force)
    {
        // The rejected path fills the placeholder in the localized message.
        String contentText = String.format(getString(com.wandoujia.rpc.R.string.path_cannot_write_alert_detail), force);
        new SimpleMaterialDesignDialog.Builder(this)
            .setTitle(com.wandoujia.rpc.R.string.path_error_alert_title)
            .setMessage(contentText)
            .setPositiveButton(com.wandoujia.rpc.R.string.ok, null)
            .show();
    }

    // availableSize , totalSize
    private long[] getSpaceInfo(String spacePath)
    {
        return new long[] { FileUtil.getAvailableBytes(spacePath), FileUtil.getAllBytes(spacePath) };
    }

    private void refreshList()
    {
        // At the root, the rows are replaced by the stored volume list without touching the disk.
        if (TextUtils.equals(currentPath, rootPath))
        {
            displayedEntries.clear();
            displayedEntries.addAll(storageEntries);
            if (pathHeader != null)
            {
                pathHeader.setPath(currentPath);
            }
        }
        else
        {
            File parent = new File(currentPath);
            // A path deleted after it was entered shows the error dialog and returns before the
            // adapter or menu is refreshed; the dialog's OK handler then moves to a valid place.
            if (!parent.exists())
            {
                showPathErrorDialog();
                return;
            }
            // If currentPath is a file, the rows are left unchanged, but the adapter and menu
            // below are still refreshed.
            if (parent.isDirectory())
            {
                File[] entries = parent.listFiles();
                // listFiles returns null when the directory cannot be read, which is handled the
                // same as a missing path.
                if (entries == null)
                {
                    showPathErrorDialog();
                    return;
                }

                // Collator orders the names in a locale-aware way; for example, "apple" sorts
                // before "Banana" regardless of letter case.
                Arrays.sort(entries, new Comparator()
                {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        return compareFiles((File)o1, (File)o2);
                    }

                    public int compareFiles(File f1, File f2)
                    {
                        return Collator.getInstance().compare(f1.getName(), f2.getName());
                    }
                });

                fillDirectoryEntries(entries);

                // refresh header
                if (pathHeader != null)
                {
                    pathHeader.setPath(currentPath);
                }
            }
        }
        if (entryAdapter != null)
        {
            entryAdapter.notifyDataSetChanged();
        }
        // Makes onCreateOptionsMenu run again, which hides the create-folder item at the root and
        // shows it everywhere else.
        invalidateOptionsMenu();
    }

    private void setCreateFolderVisible(boolean visible)
    {
        // The item is null until the options menu has been created.
        if (createFolderItem != null)
        {
            createFolderItem.setVisible(visible);
            // The item is disabled as well as hidden, so it cannot be triggered at the root.
            createFolderItem.setEnabled(visible);
        }
    }

    private void fillDirectoryEntries(File[] entries)
    {
        // Only directories that are not hidden become rows; plain files are never listed.
        displayedEntries.clear();
        for (File entry : entries)
        {
            if (entry.isDirectory() && !entry.isHidden())
            {
                displayedEntries.add(Pair.create(entry.getName(), ENTRY_DIRECTORY));
            }
        }

        // if not in root, add back item
        boolean backItemNeeded = !TextUtils.equals(currentPath, rootPath);
        // The only caller is refreshList's non-root branch, so this flag is true there and "..."
        // always ends up as row 0.
        if (backItemNeeded)
        {
            // add back entry
            displayedEntries.add(0, Pair.create("...", ENTRY_BACK));
        }
    }

    private void showPathErrorDialog()
    {
        new SimpleMaterialDesignDialog.Builder(this).setTitle(com.wandoujia.rpc.R.string.path_error_alert_title)
            .setMessage(com.wandoujia.rpc.R.string.path_error_alert_message)
            .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // At the root, OK leaves the screen. Elsewhere the view returns to the root
                    // if the directory is really gone; an unreadable but existing folder goes
                    // back up one level.
                    if (rootPath.equals(currentPath))
                    {
                        ChooseDownloadPathActivity.this.onBackPressed();
                    }
                    else
                    {
                        File dir = new File(currentPath);
                        if (!dir.exists())
                        {
                            resetToRoot();
                            // resetToRoot only changes currentPath, so the breadcrumb is cleared
                            // separately before the root list is rebuilt.
                            dirAdapter.resetSegments();
                            refreshList();
                        }
                        else
                        {
                            navigateUp();
                        }
                    }

                }
            }).show();
    }

    private boolean isStorageRoot(String path)
    {
        // Unavailable volumes match too, since storageEntries holds them; PathAdapter uses this
        // check to label volume rows, and navigateUp uses it to jump from a volume straight back
        // to the root.
        for (Pair<String, Integer> pathAndType : storageEntries)
        {
            if (FileNameUtil.isPathEqual(pathAndType.first, path))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        createFolderItem = menu.add(0, R.id.aj, 0,
            com.wandoujia.rpc.R.string.create_folder).setIcon(
            ImageLoader2.loadDrawable(com.wandoujia.rpc.R.drawable.ic_download_path_addfolder));
        createFolderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The create-folder item starts hidden at the root, because a folder cannot be created in
        // the volume list.
        setCreateFolderVisible(!rootPath.equals(currentPath));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.aj)
        {
            showCreateFolderDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void navigateUp()
    {
        if (TextUtils.equals(currentPath, rootPath))
        {
            // Going up from the root leaves the screen.
            super.onBackPressed();
        }
        else
        {
            if (isStorageRoot(currentPath))
            {
                // From a volume's top folder, going up skips the filesystem parents and returns to
                // the volume list.
                resetToRoot();
                refreshList();
                dirAdapter.popSegment();
            }
            else
            {
                // The search starts at length-2 to step over a trailing separator. Example:
                // "/sdcard/Download/Movies" has its last '/' at 16 and becomes
                // "/sdcard/Download/", and "/sdcard/Download/" then becomes "/sdcard/".
                int index = currentPath.lastIndexOf(File.separatorChar, currentPath.length() - 2);
                currentPath = currentPath.substring(0, index + 1);
                refreshList();
                dirAdapter.popSegment();
            }
        }
    }

    private void resetToRoot()
    {
        currentPath = rootPath;
    }

    class PathItemClickListener implements AdapterView.OnItemClickListener
    {
        private PathItemClickListener()
        {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The default branch covers internal storage, storage and directory rows alike.
            switch (displayedEntries.get(i).second)
            {
            case ENTRY_INVALID_PATH:
                showCannotWriteAlert(displayedEntries.get(i).first);
                break;
            case ENTRY_BACK:
                navigateUp();
                break;
            default:
                String itemName = displayedEntries.get(i).first;
                // The segment is pushed before refreshList; if the listing then fails, the error
                // dialog's handler pops or resets the breadcrumb again.
                currentPath = FileNameUtil.joinPath(currentPath, itemName);
                dirAdapter.pushSegment(itemName);
                dirRecyclerView.scrollToPosition(dirAdapter.getSegmentCount() - 1);
                refreshList();
                break;
            }
        }
    }

    /**
     * Renders rows from the shared displayedEntries list, labeling volumes by kind and showing
     * free and total space at the root.
     */
    class PathAdapter extends ArrayAdapter<Pair<String, Integer>>
    {
        private List<Pair<String, Integer>> entries;

        public PathAdapter(Context context, int textViewResourceId, List<Pair<String, Integer>> objects)
        {
            super(context, textViewResourceId, objects);
            entries = objects;
        }

        @Override
        public View getView(int position, final View convertView1, ViewGroup parent)
        {
            // A fresh row is inflated on each call instead of reusing the recycled view passed in.
            View convertView = ShareLayoutInflater.inflate(parent, R.layout.hs);
            TextView text = (TextView)convertView.findViewById(R.id.wv);
            ImageView imageView = (ImageView)convertView.findViewById(com.wandoujia.rpc.R.id.icon);
            String name = entries.get(position).first;
            String textToDisplay;
            // Volume rows show a localized "internal" or "SD card" label instead of their path.
            if (isStorageRoot(name))
            {
                if (FileNameUtil.isPathEqual(internalStoragePath, name))
                {
                    textToDisplay = getString(com.wandoujia.rpc.R.string.internal_storage);
                }
                else
                {
                    textToDisplay = getString(com.wandoujia.rpc.R.string.sd_card_storage);
                }
            }
            else if (name.indexOf(File.separatorChar) != -1)
            {
                int index = name.lastIndexOf(File.separatorChar);
                // Shows the last path part. "/storage/sdcard1" gives "sdcard1" at index 8;
                // "/storage/sdcard1/" ends in a separator, so the text between the previous '/' at
                // 8 and index 16 is used, also "sdcard1".
                if (index != name.length() - 1)
                {
                    textToDisplay = name.substring(index + 1);
                }
                else
                {
                    int trueIndex = name.lastIndexOf(File.separatorChar, index - 1);
                    textToDisplay = name.substring(trueIndex + 1, index);
                }
            }
            else
            {
                textToDisplay = name;
            }

            // Unavailable volumes get the "not available" hint instead of space figures.
            if (entries.get(position).second == ENTRY_INVALID_PATH)
            {
                textToDisplay = String.format(
                    getString(com.wandoujia.rpc.R.string.format_hint_invalid_path), textToDisplay,
                    getString(com.wandoujia.rpc.R.string.not_available));
            }
            else
            {
                // Only root rows show free and total space; folder rows deeper down show just the
                // name.
                if (currentPath.equals(rootPath))
                {
                    long[] spaceInfo = ChooseDownloadPathActivity.this.getSpaceInfo(
                        FileNameUtil.joinPath(currentPath, name));
                    textToDisplay = String.format(
                        getString(com.wandoujia.rpc.R.string.sdcard_path_format),
                        textToDisplay, TextUtil.formatSizeInfo(spaceInfo[0]), TextUtil.formatSizeInfo(spaceInfo[1]));
                }
            }

            text.setText(textToDisplay);
            // The icon is chosen by entry type, not by path.
            imageView.setImageResource(StoragePathHelper.getStorageIcon(entries.get(position).second));
            return convertView;
        }
    }
}
