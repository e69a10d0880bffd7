/*
 * Shows the first profile step, filling a name field and a mobile field from the AppuserInfo
 * passed through newInstance and enabling the name field only when that info allows editing.
 * onCreate derives hasCustomFields and hasPreferences from the info, and navigateNext uses them to
 * pick the next ProfileActivity page or to finish setup. Next and Skip both validate the name
 * through isNameInvalid, but only Next writes the typed name back into userInfo.
 */
package com.fendaza.teamlatagoel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.activity.ProfileActivity;
import com.vellaza.baselib.model.AppuserInfo;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;

public class OnboardingNameMobileFragment extends Fragment {

    private ApplicationTextInputEditText nameInput;
    private ApplicationButton nextButton,skipButton;
    AppuserInfo userInfo;
    Context context;
    private boolean hasCustomFields, hasPreferences;
    ApplicationTextView fieldErrorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(getActivity(), "OnboardingNameMobile", null, null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            userInfo = bundle.getParcelable("APP_USER_INFO");
            // Each flag is true only when its list is non-null and has at least one entry; an
            // empty list or missing arguments leave it false.
            hasCustomFields = null != userInfo && null != userInfo.getCustomFields() && userInfo.getCustomFields().size() > 0;
            hasPreferences = null != userInfo && null != userInfo.getPreferences() && userInfo.getPreferences().size() > 0;
        }
    }

    public static OnboardingNameMobileFragment newInstance(AppuserInfo appuserInfo){
        Bundle args=new Bundle();
        OnboardingNameMobileFragment fragment=new OnboardingNameMobileFragment();
        args.putParcelable("APP_USER_INFO", appuserInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        View rootView=inflater.inflate(R.layout.fragment_name_mobile,container,false);
        ApplicationTextView nameTitle=rootView.findViewById(R.id.tvNameTitle);
        nameInput=rootView.findViewById(R.id.edtProfileName);
        ApplicationTextInputEditText mobileNumberInput=rootView.findViewById(R.id.edtProfileNumber);
        fieldErrorText=rootView.findViewById(R.id.txtFieldError);
        nextButton=rootView.findViewById(R.id.btnNext);
        skipButton=rootView.findViewById(R.id.btnSkip);

        // userInfo is read from the arguments in onCreate, so the fragment has to be created
        // through newInstance with a non-null AppuserInfo.
        if (userInfo.getIs_name_editable()) {
            nameInput.setEnabled(true);
            nameInput.setFocusable(true);
            nameInput.setClickable(true);
            nameInput.setFocusableInTouchMode(true);
            nameTitle.setAlpha(1f);
            nameInput.setAlpha(1f);
        } else {
            nameInput.setEnabled(false);
            nameInput.setFocusable(false);
            nameInput.setClickable(false);
            nameInput.setFocusableInTouchMode(false);
            // Half opacity on title and field marks the name as locked alongside the disabled
            // input.
            nameTitle.setAlpha(0.5f);
            nameInput.setAlpha(0.5f);
        }
        nameInput.setText(userInfo.getName());
        mobileNumberInput.setText(userInfo.getMobileNumber());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNameInvalid()) {
                    nameInput.setBackground(getActivity().getResources().getDrawable(R.drawable.profile_edittext_bg));
                    fieldErrorText.setVisibility(View.GONE);
                    // Updates the AppuserInfo object this fragment holds with the typed name
                    // before moving on.
                    userInfo.setName(nameInput.getText().toString());
                    userInfo.setMobileNumber(userInfo.getMobileNumber());
                navigateNext();
                }else {
                    nameInput.setBackground(getActivity().getResources().getDrawable(R.drawable.error_profile_edittext_bg));
                    fieldErrorText.setVisibility(View.VISIBLE);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip runs the same mandatory-name check but leaves userInfo's name unchanged, so
                // an edited name is discarded.
                if (!isNameInvalid()) {
                    nameInput.setBackground(getActivity().getResources().getDrawable(R.drawable.profile_edittext_bg));
                    fieldErrorText.setVisibility(View.GONE);
                    navigateNext();
                }else {
                    nameInput.setBackground(getActivity().getResources().getDrawable(R.drawable.error_profile_edittext_bg));
                    fieldErrorText.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }
    private void navigateNext() {
        // Custom fields take priority, then preferences only for non-private users; for example no
        // custom fields, some preferences and a private user finishes setup directly. The host
        // must be a ProfileActivity for these casts.
        if (hasCustomFields) {
            ((ProfileActivity) getActivity()).showPage(1);

        } else if (hasPreferences && !userInfo.getIsPrivate()) {
            ((ProfileActivity) getActivity()).showPage(2);
        } else {
            ((ProfileActivity) context).finishProfileSetup();

        }
    }
    /**
     * A name is invalid only when it is mandatory and empty after trimming; for a mandatory name,
     * "   " fails, and an optional name always passes.
     */
    private boolean isNameInvalid() {
        if (userInfo.getIs_name_mandatory() && TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            return true;
        }

        return false;
    }


}
