/*
 * Callback that passes the list position of a note chosen for editing.
 */
package com.solletix.mango.ui;

public interface OnNoteClickCallback {
    void clickToEditListener(int position);
}
