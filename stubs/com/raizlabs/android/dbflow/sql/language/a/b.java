package com.raizlabs.android.dbflow.sql.language.a;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow's IProperty under the short name the tree also uses (DBFlow is not served).
 */
public interface b extends IProperty {
}
