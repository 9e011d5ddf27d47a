/*
 * An empty DialogFragment subclass that adds no behaviour of its own.
 */
package app.partner.fragments;

import androidx.fragment.app.DialogFragment;

public class AppSupportBase extends DialogFragment {
}
