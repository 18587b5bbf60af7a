/*
 * Protocol error for a missing resource that overrides both the message and title resource IDs
 * with the resourcenotfound strings.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class ResourceNotFoundException extends ProcotolException {
    private static final long serialVersionUID = -3574874810021026526L;

    public ResourceNotFoundException(ErrorMessage e) {
        super(e);
    }

    public ResourceNotFoundException(String e) {
        super(e);
    }

    @Override
    protected int getUserErrorMessageResId() {
        return R.string.error_exception_resourcenotfound;
    }

    @Override
    protected int getUserErrorTitleResId() {
        return R.string.error_exception_resourcenotfound_title;
    }
}
