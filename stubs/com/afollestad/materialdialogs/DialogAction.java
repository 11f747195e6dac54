// Stand-in for material-dialogs (com.afollestad.material-dialogs:core) DialogAction: which button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
