/*
 * Shows one onboarding page of title, body text and image, configured through setters before the
 * fragment is displayed. The setters only store values in fields marked for instance-state saving;
 * afterViews copies any non-null ones into the views once they are bound, so a value set after
 * that point does not reach the views.
 */
package uk.zalvero.habitspro;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.onboarding_fragment)
public class IntroFragment extends Fragment {

    @ViewById
    TextView titleText;

    @ViewById
    TextView mainText;

    @ViewById
    ImageView logoImageView;

    @InstanceState
    String title, infoText;

    /**
     * Boxed so null can mean no image was set, leaving whatever image the layout defines.
     */
    @InstanceState
    Integer drawableId;

    @AfterViews
    void afterViews() {

        if (title != null) {
            titleText.setText(title);
        }

        if (infoText != null) {
            mainText.setText(infoText);
        }

        if (drawableId != null) {
            logoImageView.setImageResource(drawableId);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMainText(String mainText) {
        infoText = mainText;
    }

    public void setDrawableId(int id) {
        drawableId = id;
    }
}
