/*
 * Declares a public class with no members.
 */
package com.galsaza.view.dlg.dlg_options;

public class DlgSettingOptionUtil {

}
