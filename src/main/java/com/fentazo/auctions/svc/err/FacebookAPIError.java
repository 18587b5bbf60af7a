/*
 * Base error for Facebook API failures that supplies the facebookapi message and title resource
 * IDs. FacebookLoginRequired inherits them, and FacebookAccessTokenError inherits them through it,
 * since neither overrides them.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

import java.io.Serializable;

public class FacebookAPIError extends ServerException implements Serializable {
    private static final long serialVersionUID = 7232873144399550328L;

    public FacebookAPIError(ErrorMessage e) {
        super(e);
    }

    public FacebookAPIError(String e) {
        super(e);
    }

    @Override
    protected int getUserErrorMessageResId() {
        return R.string.error_exception_facebookapi;
    }

    @Override
    protected int getUserErrorTitleResId() {
        return R.string.error_exception_facebookapi_title;
    }
}
