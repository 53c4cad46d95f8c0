package com.google.android.material.datepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gov.valberio.mellanix.R;

/**
 * View binding of SecurityActivity's layout activity_security: c title, d version title, e and f
 * the checking indicator and its text, g version line, h date and transaction id.
 */
public final class d_2 {
    public final LinearLayout root;
    public final TextView c;
    public final TextView d;
    public final View e;
    public final TextView f;
    public final TextView g;
    public final TextView h;

    private d_2(LinearLayout root) {
        this.root = root;
        this.c = root.findViewById(R.id.security_title);
        this.d = root.findViewById(R.id.security_version_title);
        this.e = root.findViewById(R.id.security_progress);
        this.f = root.findViewById(R.id.security_checking);
        this.g = root.findViewById(R.id.security_version);
        this.h = root.findViewById(R.id.security_txn_info);
    }

    public static d_2 inflate(LayoutInflater inflater) {
        return new d_2((LinearLayout) inflater.inflate(R.layout.activity_security, null, false));
    }
}
