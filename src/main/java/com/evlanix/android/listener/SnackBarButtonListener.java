package com.evlanix.android.listener;

/**
 * Interface to handle snackBar button clicks.
 */
public interface SnackBarButtonListener {
        /**
         * Implementations get no view or snackbar here, so they must capture whatever state they
         * need themselves.
         */
        void onActionButtonClick();
}
