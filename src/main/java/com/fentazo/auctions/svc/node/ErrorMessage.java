/*
 * The error object of a server response, filled by Gson. It is Serializable so it can be kept or
 * passed along whole. toString shows only the class, message and superclasses.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The "error" object of a server response.
 */
public class ErrorMessage implements Serializable {
    /**
     * Fixed serial version, so objects serialized earlier keep reading while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * "class" is a Java keyword, so Gson maps the JSON key onto errorClass.
     */
    @SerializedName("class")
    public String errorClass;
    public String message;
    public String[] superclasses;

    // sent with NO-ASSOCIATED-CUSTOMER-ERROR
    public String phone_number;
    public String email_address;
    public String family_name;
    public String given_name;
    public String facebook_uid;

    @Override
    public String toString() {
        // Formats as "[class=...; message=...; superclasses=[...]]". The customer fields are left
        // out.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[class=");
        buffer.append(errorClass);
        buffer.append("; message=");
        buffer.append(message);
        buffer.append("; superclasses=");
        buffer.append(Arrays.toString(superclasses));
        buffer.append("]");

        return buffer.toString();
    }
}
