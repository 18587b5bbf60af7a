/*
 * Protocol error for wrong credentials. It overrides only the message resource, pointing it at the
 * wrong-password string, and keeps the title resource from its parent.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class InvalidCredentialsException extends ProcotolException {
    private static final long serialVersionUID = 2739225698722758849L;

    public InvalidCredentialsException(String e) {
        super(e);
    }

    public InvalidCredentialsException(ErrorMessage e) {
        super(e);
    }

    @Override
    protected int getUserErrorMessageResId() {
        return R.string.change_password_wrong_credentials;
    }
}
