/*
 * An empty base that adds nothing to O2oDialogFragmentBase.
 */
package com.elnemex.fxl.base;

import renneren.com.o2o.base.O2oDialogFragmentBase;

public class DialogFragmentBase extends O2oDialogFragmentBase {
}
