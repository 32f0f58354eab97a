/* Stand-in for the Dropbox SDK's ListFolderResult: a folder's entries, all on one page. */
package com.dropbox.core.v2.files;

import java.util.List;

public class ListFolderResult {
    private final List<Metadata> entries;

    public ListFolderResult(List<Metadata> entries) {
        this.entries = entries;
    }

    public List<Metadata> getEntries() {
        return entries;
    }

    public boolean getHasMore() {
        return false;
    }
}
