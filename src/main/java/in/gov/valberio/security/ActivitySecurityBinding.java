/*
 * Holds direct references to the views of activity_security, each looked up once by id when the
 * binding is built. inflate creates the view tree with no parent, so the caller must attach root
 * itself.
 */
package in.gov.valberio.security;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gov.valberio.mellanix.R;

/**
 * View binding of SecurityActivity's layout activity_security.
 */
public final class ActivitySecurityBinding {
    public final LinearLayout root;
    public final TextView securityTitle;
    public final TextView securityVersionTitle;
    /**
     * Typed as a plain View, so any kind of widget with this id fits without a cast.
     */
    public final View securityProgress;
    public final TextView securityChecking;
    public final TextView securityVersion;
    public final TextView securityTxnInfo;

    private ActivitySecurityBinding(LinearLayout root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so a field can end up null rather
        // than failing here.
        this.securityTitle = root.findViewById(R.id.security_title);
        this.securityVersionTitle = root.findViewById(R.id.security_version_title);
        this.securityProgress = root.findViewById(R.id.security_progress);
        this.securityChecking = root.findViewById(R.id.security_checking);
        this.securityVersion = root.findViewById(R.id.security_version);
        this.securityTxnInfo = root.findViewById(R.id.security_txn_info);
    }

    public static ActivitySecurityBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root element to be a LinearLayout, otherwise
        // ClassCastException; with a null parent, the root's own layout parameters are not
        // resolved against a container.
        return new ActivitySecurityBinding((LinearLayout) inflater.inflate(R.layout.activity_security, null, false));
    }
}
