/*
 * Protocol-level client authentication failure. Its two overrides swap in the clientauth message
 * and title string resources, and ClientAuthBlacklistedError inherits both of them.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class ClientAuthError extends ProcotolException {
    private static final long serialVersionUID = -6761760577623712691L;

    public ClientAuthError(ErrorMessage e) {
        super(e);

    }

    public ClientAuthError(String e) {
        super(e);
    }

    @Override
    protected int getUserErrorMessageResId() {
        return R.string.error_exception_clientauth;
    }

    @Override
    protected int getUserErrorTitleResId() {
        return R.string.error_exception_clientauth_title;
    }

}
