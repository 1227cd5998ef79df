/*
 * A mutable pair of strings, alias and path, both null until set. WiGame's handler hands lists of
 * these to wyItemAttachmentsGot.
 */
package com.wiyun.game.model;

/** A downloaded DLC file of a purchased item: the item's alias and where the file is. */
public class ItemAttachment {
    private String alias;
    private String path;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
