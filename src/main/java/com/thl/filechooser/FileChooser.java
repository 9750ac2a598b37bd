/*
 * Builds a single-choice list dialog in code that starts at external storage and browses folders.
 * load() fills the entries list and the adapter rows together, so a clicked position picks the
 * same File in both. Tapping a folder reloads both for that folder, and tapping a file records it
 * only when the choose type is type_file. The done button reports the recorded file's absolute
 * path and does nothing when no file is recorded. Call the setters before open(), which reads them
 * once while building the dialog.
 */
package com.thl.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses external storage: ".." goes up, a folder opens, a file is selected, and
 * the done button passes the selected file's absolute path to the listener.
 */
public class FileChooser {
    private Activity activity;
    private FileChoosenListener listener;
    private int themeColor;
    /**
     * -1 means no back icon; any other value is drawn to the left of the title.
     */
    private int backIconRes = -1;
    private String title;
    private String doneText;
    /**
     * Only the exact value type_file lets taps select files; any other value, including null,
     * leaves files unselectable.
     */
    private String chooseType;
    /**
     * Kept parallel to the adapter rows: index i here is the File shown at row i.
     */
    private List<File> entries = new ArrayList<>();
    /**
     * Holds the file tapped in the current folder, or null; it is cleared on every folder change.
     */
    private File chosen;

    public FileChooser(Activity activity, FileChoosenListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setBackIconRes(int backIconRes) {
        this.backIconRes = backIconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDoneText(String doneText) {
        this.doneText = doneText;
    }

    public void setChooseType(String chooseType) {
        this.chooseType = chooseType;
    }

    public void open() {
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(48, 32, 48, 32);
        titleView.setBackgroundColor(themeColor);
        if (backIconRes != -1) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(backIconRes, 0, 0, 0);
        }
        final ListView listView = new ListView(activity);
        // Single-choice mode only draws the radio mark on the tapped row; the selection that
        // counts is held in chosen.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    load(file, adapter);
                    // Without this, the old checked position would stay marked on whichever row of
                    // the new folder lands at that index.
                    listView.clearChoices();
                } else if ("type_file".equals(chooseType)) {
                    chosen = file;
                }
            }
        });
        // The first listing is loaded before the dialog is shown, and the click listener above is
        // already attached by then.
        load(Environment.getExternalStorageDirectory(), adapter);
        new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setView(listView)
                .setPositiveButton(doneText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chosen != null) {
                            listener.onFileChoosen(chosen.getAbsolutePath());
                        }
                    }
                })
                .show();
    }

    /**
     * Lists the folder: ".." (its parent) first, then its entries by name, folders ending in "/".
     */
    private void load(File dir, ArrayAdapter<String> adapter) {
        // Clearing chosen means a file picked in one folder is forgotten once another folder
        // opens, so done never reports a file from a folder that is no longer shown.
        chosen = null;
        entries.clear();
        adapter.clear();
        // The root has no parent, so at the top there is no .. row and position 0 is the first
        // entry. Below it, for example in /storage/emulated/0, row 0 is /storage/emulated.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for an unreadable folder, and the list then holds only the ..
        // row.
        File[] files = dir.listFiles();
        if (files != null) {
            // Files sort by path name, with folders and files mixed and upper case before lower
            // case, so Zeta comes before alpha.
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }

    public interface FileChoosenListener {
        void onFileChoosen(String path);
    }
}
