/*
 * Callback that receives the WBRes of a clicked item.
 */
package ir.velderex.editfilm.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

public interface OnClickResListener {
    void onClick(WBRes res);
}
