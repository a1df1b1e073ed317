// Replaces the searchdialog library, which no registry here serves: an item the search dialog
// lists and matches by its title.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
