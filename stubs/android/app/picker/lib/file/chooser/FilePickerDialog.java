/*
 * Builds an AlertDialog that lists the non-hidden subfolders of the app's external files
 * directory. Tapping a folder passes its absolute path and File to the listener, and the ok button
 * does the same for the directory itself. The optional neutral button creates the next numbered
 * folder and rebuilds the dialog.
 */
package app.picker.lib.file.chooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file-chooser library (com.obsez.android.lib.filechooser ChooserDialog, not served
 * here): a folder chooser listing the folders under the app's external files dir. Choosing one (or
 * the dir itself with the ok button) calls onFileSelected(dir, file); the options button adds a
 * folder. Only the members the export screens call.
 */
public class FilePickerDialog {
    private final Context context;
    private final File root;
    private OnFileSelectedListener listener;
    private boolean optionsEnabled;
    private int title, ok, cancel;
    private String createDir;
    private AlertDialog dialog;

    public FilePickerDialog(Context context, int style) {
        this.context = new ContextThemeWrapper(context, style);
        this.root = context.getExternalFilesDir(null);
    }

    /** Only folders are listed, never hidden ones. */
    public FilePickerDialog setFilter(boolean dirOnly, boolean allowHidden) {
        return this;
    }

    public FilePickerDialog setOptionsEnabled(boolean enabled) {
        optionsEnabled = enabled;
        return this;
    }

    public FilePickerDialog setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public FilePickerDialog setStringResources(int title, int ok, int cancel) {
        this.title = title;
        this.ok = ok;
        this.cancel = cancel;
        return this;
    }

    public FilePickerDialog setOptionStrings(String createDir, String deleteDir, String newFolderCancel,
                                             String newFolderOk) {
        this.createDir = createDir;
        return this;
    }

    public FilePickerDialog build() {
        root.mkdirs();
        final List<File> folders = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        File[] files = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        for (File folder : files == null ? new File[0] : files) {
            folders.add(folder);
            names.add(folder.getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(folders.get(which));
                    }
                })
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(root);
                    }
                })
                .setNegativeButton(cancel, null);
        if (optionsEnabled) {
            builder.setNeutralButton(createDir, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    new File(root, "folder" + (folders.size() + 1)).mkdirs();
                    build().show();
                }
            });
        }
        dialog = builder.create();
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void choose(File folder) {
        if (listener != null) listener.onFileSelected(folder.getAbsolutePath(), folder);
    }

    public interface OnFileSelectedListener {
        void onFileSelected(String dir, File path);
    }
}
