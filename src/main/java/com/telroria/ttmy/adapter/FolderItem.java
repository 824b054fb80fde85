/*
 * Holds one folder row: its key, shown label, optional cover path and count.
 */
package com.telroria.ttmy.adapter;

class FolderItem {
    String key;
    String label;
    String coverPath;
    int count;

    FolderItem(String label, String key) {
        this.label = label;
        this.key = key;
    }

    FolderItem(String coverPath, String key, int count) {
        this.coverPath = coverPath;
        this.key = key;
        this.count = count;
        // A count of -1 shows the bare key; key A with count 12 shows A (12).
        this.label = count != -1 ? key + " (" + count + ")" : key;
    }
}
