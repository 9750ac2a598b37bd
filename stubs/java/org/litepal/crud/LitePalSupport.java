// Stand-in for LitePal (not served by any registry): base class of the stored models.
package org.litepal.crud;

import org.litepal.LitePal;

public abstract class LitePalSupport {

    /** Stores this model as a new row of its table. */
    public boolean save() {
        // Always inserts; LitePal updates a model already saved.
        return LitePal.insert(this);
    }
}
