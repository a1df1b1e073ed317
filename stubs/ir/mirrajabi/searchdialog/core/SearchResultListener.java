// Replaces the searchdialog library, which no registry here serves: told which item was tapped.
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;

public interface SearchResultListener<T extends Searchable> {
    void onSelected(Dialog dialog, T item, int position);
}
