/*
 * Package-private holder with one EditText reference named caption.
 */
package co.za.valrotra.dynamis;

import android.widget.EditText;

class ViewHolder {
    EditText caption;
}
