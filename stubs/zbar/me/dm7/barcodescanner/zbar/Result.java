/*
 * Stand-in for the ZBar scanner's result (me.dm7.barcodescanner.zbar): the decoded text.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

    private String mContents;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }
}
