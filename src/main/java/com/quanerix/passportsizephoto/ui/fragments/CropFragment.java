/*
 * Loads the photo named by the "imgUri" argument, fits it into the top panel, and shows it in a
 * fixed-ratio cropper whose box starts at the first face ML Kit finds. The crop ratio comes from
 * one of three selection sources: a country document template, a social media size, or a custom
 * width and height typed with a unit. Each source is held in its own DocumentModel field, and the
 * chosen size is kept as a single stored row through DatabaseClient. onCreateView creates the
 * dialog builder and loads that stored row, blocking until it arrives. onViewCreated then builds
 * the size chooser, starts the image load, and either restores the stored choice or seeds a
 * default. The Next button crops the image, scales it at 12 pixels per millimetre, saves it as a
 * PNG and navigates to the border screen with its content URI.
 */
package com.quanerix.passportsizephoto.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.adapter.CountryDetailsAdapter;
import com.quanerix.passportsizephoto.adapter.DocumentDetailsAdapter;
import com.quanerix.passportsizephoto.adapter.SocialSizeDetailsAdapter;
import com.quanerix.passportsizephoto.db.CurrentCountryPositionModel;
import com.quanerix.passportsizephoto.db.DatabaseClient;
import com.quanerix.passportsizephoto.db.DocumentDetailModel;
import com.quanerix.passportsizephoto.model.CountryDetailsModel;
import com.quanerix.passportsizephoto.model.DocumentModel;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.utils.CountryDataDetails;
import com.quanerix.passportsizephoto.utils.ImageUtility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All selection state lives in fields, so the chooser dialog, the face detection callback and the
 * Next button read the same three DocumentModel fields and the same stored-row list.
 */
public class CropFragment extends Fragment {

    /**
     * Size chooser built once by showSelectPassportSizeDialog and reopened from the size row. It
     * is not cancelable, so only its Close and Choose buttons dismiss it.
     */
    private AlertDialog passportSizeDilaog = null;
    /**
     * Shared builder for the size chooser. It is created in onCreateView because
     * showSelectPassportSizeDialog, called from onViewCreated, sets its view and creates the
     * dialog from it.
     */
    private AlertDialog.Builder builder = null;

    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.llayoutEditNext)
    LinearLayout llayoutEditNext;
    @BindView(R.id.tvPassportSize)
    TextView tvPassportSize;
    @BindView(R.id.llayoutShowPassportSize)
    LinearLayout llayoutShowPassportSize;
    @BindView(R.id.ivPassportSize)
    ImageView ivPassportSize;
    @BindView(R.id.rLMainSub)
    RelativeLayout rLMainSub;
    @BindView(R.id.rLMainTop)
    RelativeLayout rLMainTop;

    private NavController navController;

    /**
     * Template selection, set by the document list callback. The Choose handler clears the other
     * two fields when it commits one source, and cropping and ratio code test these fields in a
     * fixed precedence order.
     */
    private DocumentModel documentModel = null;
    /**
     * Social size selection, set by the social size list callback and committed on Choose.
     */
    private DocumentModel documentModelSocial = null;
    /**
     * Custom selection, built only when Choose is pressed on the custom panel, with documentation
     * "Custom size: ".
     */
    private DocumentModel documentModelCustom = null;

    /**
     * Upper limits for custom sizes, one per unit and axis, computed in onViewCreated from the
     * screen size and applied by validateWidth and validateHeight.
     */
    private int maxCMwidth, maxCMheight, maxMMheight, maxMMwidth, maxPixelHeight, maxPixelWidth, maxInchHeight, maxInchWidth;

    /**
     * Image to edit, parsed from the "imgUri" argument. It stays null when no arguments were
     * passed, and setImageData then does nothing.
     */
    private Uri editImageUri = null;
    /**
     * Bitmap scaled to fit the top panel. rLMainSub is resized to its exact size, and it is passed
     * to the cropper and the face detector.
     */
    private Bitmap editBmp = null;
    /**
     * Index into countryDetailsNameList for the chosen country. It stays -1 until the stored
     * position loads or a country is tapped, and showDocumentSelectDialog reads it to pick that
     * country's document list.
     */
    private int currentSelectPos = -1;

    KProgressHUD kProgressHUD;

    /**
     * Screen size in pixels, filled in onViewCreated from ImageUtility.getScreenSize as elements 0
     * and 1.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Characters that the filter below rejects when they are typed on their own into the width and
     * height fields.
     */
    private String blockCharacterSet = ",- ";
    /**
     * Input filter for the custom width and height fields. Returning "" drops the inserted text,
     * and returning null keeps it unchanged.
     */
    private InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The whole inserted text must be a substring of ",- " to be dropped. Typing "," or "
            // " alone is rejected, while pasting "12," is not a substring and is accepted. Empty
            // source text is also a substring, so deletions return "" and change nothing.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    /**
     * Full country list loaded once in onCreate. Search filtering only gives the adapter a subset,
     * and currentSelectPos always indexes this full list.
     */
    private ArrayList<CountryDetailsModel> countryDetailsNameList;
    /**
     * Social media sizes shown by showSizeSelectDialog.
     */
    private ArrayList<DocumentModel> socialSizeArrayList;

    /**
     * Stored size rows from the document table. Only element 0 is used as the current selection,
     * and getDocumentDetaisList replaces the whole list object.
     */
    List<DocumentDetailModel> documentDetailModelList;

    /**
     * Stored country position rows. Element 0 holds the index that is restored into
     * currentSelectPos.
     */
    List<CurrentCountryPositionModel> countryPositionList;
    /**
     * Picker dialogs kept in fields so that the adapter callbacks can dismiss the dialog that
     * showed them.
     */
    AlertDialog selectCountryType = null;
    AlertDialog selectDocumentType = null;
    AlertDialog selectSizeType = null;
    /**
     * Back confirmation dialog. It is created by showDilaog and dismissed by its own Yes and No
     * buttons.
     */
    AlertDialog exitDialog = null;

    /**
     * Views inside the size chooser layout. They are null until showSelectPassportSizeDialog runs,
     * so every method that restores or edits the selection must run after it.
     */
    private TextView tvSelectType, tvSelectCountry, tvCustom, tvSelectSocial, tvTemplate, tvSocial;
    private Spinner spinnerDimensionUnit;
    private EditText etWidth, etHeight;
    private CountryDetailsAdapter countryDetailsAdapter;
    private DocumentDetailsAdapter documentDetailsAdapter;
    LinearLayout llayoutSocial, llayoutTemplate, llayoutCustom;

    private SocialSizeDetailsAdapter socialSizeDetailsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        documentDetailModelList = new ArrayList<>();
        countryPositionList = new ArrayList<>();

        countryDetailsNameList = CountryDataDetails.getInstance().getParticularCountryData(getActivity());
        socialSizeArrayList = CountryDataDetails.getInstance().getAllSocialSize();

        ImageUtility.getInstance().getScreenSize(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        ButterKnife.bind(this, view);
        initProgressBar();
        // The nav controller is needed by moveToBorderFrag and by the back dialog.
        navController = NavHostFragment.findNavController(CropFragment.this);
        builder = new AlertDialog.Builder(getActivity());
        // Started without waiting. currentSelectPos is set later, on the main thread, when the
        // query finishes.
        getCountrySelectedPositionList();

        // Blocks until the stored rows are read, so documentDetailModelList is filled before
        // onViewCreated checks it.
        getDocumentDetaisList();
        // Must run before onViewCreated, which passes editImageUri to setImageData.
        getBundleData();

        ((HomeActivity) getActivity()).setColorFilter(2);
        ((HomeActivity) getActivity()).setImportEnabled(true);
        ((HomeActivity) getActivity()).setEditEnabled(true);
        ((HomeActivity) getActivity()).setCropEnabled(true);
        ((HomeActivity) getActivity()).setBorderEnabled(false);
        ((HomeActivity) getActivity()).setFinishEnabled(false);
        return view;
    }

    /**
     * The HUD is shown by setImageData and dismissed once face detection has produced a result,
     * successful or not.
     */
    private void initProgressBar() {
        kProgressHUD = ImageUtility.getInstance().getProgressHud(getActivity(), getResources().getString(R.string.please_wait));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the chooser and assigns the tv and edit fields. The restore branch and the
        // default branch below both use those fields and passportSizeDilaog, so this call must
        // come first.
        showSelectPassportSizeDialog();

        int[] dimensionArray = ImageUtility.getInstance().getScreenSize(getActivity());
        screenWidth = dimensionArray[0];
        screenHeight = dimensionArray[1];

        maxPixelWidth = screenWidth;
        maxPixelHeight = screenHeight;

        // The code uses 12 pixels per millimetre, so these limits are the screen size divided by
        // 12. For example, a 1080 by 2160 screen allows 90 by 180 mm, 9 by 18 cm (divided by 120),
        // 3 by 7 in, and 1080 by 2160 px.
        maxMMwidth = screenWidth / 12;
        maxMMheight = screenHeight / 12;

        maxCMwidth = screenWidth / 120;
        maxCMheight = screenHeight / 120;

        // 304.8 is 12 times 25.4, the pixel count for one inch at 12 pixels per millimetre. The
        // cast truncates, so 1080 / 304.8 = 3.54 becomes 3.
        maxInchWidth = (int) (screenWidth / 304.79999999999995);
        maxInchHeight = (int) (screenHeight / 304.79999999999995);

        // Starts the image load. The layout work and face detection inside it are posted and
        // finish after this method returns.
        setImageData(editImageUri);


        // The background query from onCreateView has finished, so a non-empty list is the stored
        // selection.
        if (documentDetailModelList != null && documentDetailModelList.size() > 0) {
            setDataFromDB();

        } else {
            // With no stored row, the chooser labels show the default template and the chooser
            // opens so that the user can confirm or change it.
            tvSelectType.setText("United States");
            tvSelectCountry.setText("US Passport 2x2 inch (51х51 mm)");
            tvPassportSize.setText("US Passport 2x2 inch (51х51 mm)");

            passportSizeDilaog.show();

            // Seeds the default selection on an io thread by clearing the document table and
            // inserting the default row, then reloads the list on the main thread so that the Next
            // button and the ratio code can find it.
            Observable.fromCallable(() -> {
                deleteDocumentTable();
                insertInitialData();
                return false;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        // process the inserted data
                        getDocumentDetaisList();
                    }, error -> {
                        handleError(error);
                    });

        }

    }

    /**
     * Restores the chooser from stored row 0. It classifies the row by text in the same order that
     * insertData uses when writing it, so that each kind of row lands on its own panel.
     */
    private void setDataFromDB() {
        DocumentDetailModel documentDetailModel = documentDetailModelList.get(0);

        // Custom rows have documentation "Custom size: ", so the label reads, for example, "Custom
        // size:  4*5 cm": the stored text, a space, width*height, a space, and the unit.
        if (documentDetailModel.documentation.contains("Custom size")) {
            tvPassportSize.setText(documentDetailModel.documentation + " " + documentDetailModel.width + "*" + documentDetailModel.height + " " + documentDetailModel.unit);
            setCustomDataFromDb(documentDetailModel);
        } else if (documentDetailModel.documentation.contains(":")) {
            // Documentation containing ":" is treated as a social size. Its label shows only the
            // stored width and height, with no unit.
            tvPassportSize.setText("Custom size: " + documentDetailModel.width + "*" + documentDetailModel.height);
            setSocialDataFromDb(documentDetailModel);
        } else {
            tvPassportSize.setText(documentDetailModel.documentation);
            // Social sizes whose names lack ":" are recognised by these four names. Any other row
            // is treated as a country template.
            if (documentDetailModel.documentation.contains("Facebook") || documentDetailModel.documentation.contains("Instagram")
                    || documentDetailModel.documentation.contains("Youtube") || documentDetailModel.documentation.contains("Twitter")) {
                setSocialDataFromDb(documentDetailModel);
            } else {
                setTemplateDataFromDb(documentDetailModel);
            }
        }
    }

    /**
     * Shows the social panel and styles the three tabs the same way a tap on tvSocial does, then
     * restores the social picker label.
     */
    private void setSocialDataFromDb(DocumentDetailModel documentDetailModel) {
        llayoutCustom.setVisibility(View.GONE);
        llayoutTemplate.setVisibility(View.GONE);
        if (llayoutSocial.getVisibility() != View.VISIBLE) llayoutSocial.setVisibility(View.VISIBLE);
        tvTemplate.setBackground(null);
        tvSocial.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
        tvCustom.setBackground(null);
        tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));

        // The stored social name becomes the picker label. documentModelSocial stays null, so
        // Choose leaves this stored row untouched unless a new size is picked.
        tvSelectSocial.setText(documentDetailModel.getSocialDocumentName());
    }

    /**
     * Shows the template panel with the same tab styling as a tap on tvTemplate.
     */
    private void setTemplateDataFromDb(DocumentDetailModel documentDetailModel) {
        llayoutCustom.setVisibility(View.GONE);
        llayoutSocial.setVisibility(View.GONE);
        if (llayoutTemplate.getVisibility() != View.VISIBLE) llayoutTemplate.setVisibility(View.VISIBLE);
        tvTemplate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
        tvSocial.setBackground(null);
        tvCustom.setBackground(null);
        tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        // Restores the country and document labels. documentModel stays null, so Choose on the
        // template panel saves nothing until a document is picked again.
        tvSelectType.setText(documentDetailModel.getCountryName());
        tvSelectCountry.setText(documentDetailModel.getDocumentName());
    }

    /**
     * Shows the custom panel, then restores the unit and the typed values from the stored custom
     * fields.
     */
    private void setCustomDataFromDb(DocumentDetailModel documentDetailModel) {
        llayoutSocial.setVisibility(View.GONE);
        llayoutTemplate.setVisibility(View.GONE);
        if (llayoutCustom.getVisibility() != View.VISIBLE) llayoutCustom.setVisibility(View.VISIBLE);
        tvTemplate.setBackground(null);
        tvSocial.setBackground(null);
        tvCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
        tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        // The stored unit becomes a spinner index, matching the mm, cm, in, px order built in
        // showSelectPassportSizeDialog.
        if (documentDetailModel.customUnit.contains("mm")) spinnerDimensionUnit.setSelection(0);
        else if (documentDetailModel.customUnit.contains("cm")) spinnerDimensionUnit.setSelection(1);
        else if (documentDetailModel.customUnit.contains("in")) spinnerDimensionUnit.setSelection(2);
        else if (documentDetailModel.customUnit.contains("px")) spinnerDimensionUnit.setSelection(3);
        // The unit is selected first, so the fields' watchers check the numbers against its limit.
        etWidth.setText(documentDetailModel.customW.toString());
        etHeight.setText(documentDetailModel.customH.toString());
    }

    /**
     * Called only from the io-thread callable in onViewCreated, so the DAO insert runs off the
     * main thread. It writes the default template row, which has type "other" and empty custom and
     * social fields.
     */
    private void insertInitialData() {
        DocumentDetailModel document = new DocumentDetailModel();

        //set data to the class
        document.setDocumentation("US Passport 2x2 inch (51х51 mm)");
        document.setUnit("mm");
        document.setWidth("51");
        document.setHeight("51");
        document.setType("other");
        document.setCountryName("United States");
        document.setDocumentName("US Passport 2x2 inch (51х51 mm)");
        document.setSocialDocumentName("");
        document.setCustomH("");
        document.setCustomW("");
        document.setCustomUnit("");

        //adding to database
        DatabaseClient.getInstance(getActivity()).getAppDatabase()
                .documentModelDao()
                .insert(document);

        // This schedules a separate background job. The country position may be reset after the
        // document list has already been reloaded.
        insertInitialPositonData();
    }

    private void insertInitialPositonData() {
        // Replaces the stored country position with "157", deleting first so that only one
        // position row remains, and then reloads the position so that currentSelectPos matches it.
        Observable.fromCallable(() -> {
            deleteCountryPositionTable();
            insertPosition("157");
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // process the inserted data
                    getCountrySelectedPositionList();
                }, error -> {
                    // handle the error
                    handleError(error);
                });
    }

    /**
     * The list is cleared at once and replaced by the background query, which the call waits for,
     * so the value returned is the stored list.
     */
    private List<DocumentDetailModel> getDocumentDetaisList() {
        documentDetailModelList.clear();
        // Local task whose background step assigns the field directly. The main thread only reads
        // it after get() returns, and the method then returns that field.
        class GetDocumentDetailsList extends AsyncTask<Void, Void, List<DocumentDetailModel>> {

            @Override
            protected List<DocumentDetailModel> doInBackground(Void... voids) {
                documentDetailModelList = DatabaseClient
                        .getInstance(getActivity())
                        .getAppDatabase()
                        .documentModelDao()
                        .getAll();
                return documentDetailModelList;
            }

            @Override
            protected void onPostExecute(List<DocumentDetailModel> documentModels) {
                super.onPostExecute(documentModels);

            }
        }

        try {
            // get() blocks the calling thread until the query ends. On an exception the error is
            // shown and the method returns whatever list the field holds at that point, which is
            // the cleared list if the query never assigned it.
            new GetDocumentDetailsList().execute().get();
        } catch (Exception e) {
            handleError(e);
        }
        return documentDetailModelList;
    }

    /**
     * Reloads the stored country position without waiting for it. Callers must not read
     * currentSelectPos immediately after this call.
     */
    private void getCountrySelectedPositionList() {
        countryPositionList.clear();
        class GetCountryPositionList extends AsyncTask<Void, Void, List<CurrentCountryPositionModel>> {

            @Override
            protected List<CurrentCountryPositionModel> doInBackground(Void... voids) {
                // Replaces the field on the background thread. onPostExecute below then reads its
                // own parameter, which is this same list.
                countryPositionList = DatabaseClient
                        .getInstance(getActivity())
                        .getAppDatabase()
                        .currentCountryPositionModelDao()
                        .getPosition();
                return countryPositionList;
            }

            @Override
            protected void onPostExecute(List<CurrentCountryPositionModel> countryPositionList) {
                super.onPostExecute(countryPositionList);
                if (countryPositionList != null) {
                    // An empty table leaves currentSelectPos unchanged. Otherwise the stored
                    // string in row 0 is parsed back to the index written by insertPosition.
                    if (countryPositionList.size() > 0) {
                        CurrentCountryPositionModel currentCountryPositionModel = countryPositionList.get(0);
                        currentSelectPos = Integer.parseInt(currentCountryPositionModel.getCurrentCountryPosition());
                    }
                }
            }
        }

        new GetCountryPositionList().execute();

    }

    /**
     * Reads the "imgUri" string under the same key that moveToBorderFrag uses for the next screen.
     */
    private void getBundleData() {
        if (getArguments() != null) {
            editImageUri = Uri.parse(getArguments().getString("imgUri"));
        }
    }

    /**
     * Fits the image to the top panel, sizes the crop container to match, and then starts face
     * detection. A null URI returns before the HUD is shown, so no dismissal is needed.
     */
    private void setImageData(Uri editImgUri) {
        if (editImgUri == null) {
            return;
        }
        kProgressHUD.show();

        // Posting waits until rLMainTop has been laid out, so that getWidth and getHeight return
        // real sizes instead of 0.
        rLMainTop.post(new Runnable() {
            @Override
            public void run() {
                // The height passed is the panel height minus two header_height1 dimensions and 6
                // more pixels, which leaves room for the header rows around the image.
                editBmp = ImageUtility.getInstance().setImageData(editImageUri, getActivity(), rLMainTop.getWidth(),
                        rLMainTop.getHeight() - ((int) getActivity().getResources().getDimension(R.dimen.header_height1) + (int) getActivity().getResources().getDimension(R.dimen.header_height1) + 6));


                // A second post applies the new container size before the cropper receives the
                // bitmap.
                rLMainSub.post(new Runnable() {
                    @Override
                    public void run() {

                        rLMainSub.getLayoutParams().width = editBmp.getWidth();
                        rLMainSub.getLayoutParams().height = editBmp.getHeight();
                        // Fixed ratio keeps the crop box at the chosen document ratio while it is
                        // dragged. Auto zoom is off so that the view stays matched to the
                        // container size set above.
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAutoZoomEnabled(false);
                        cropImageView.setImageBitmap(editBmp);
                        runFaceContourDetection(editBmp);
                    }
                });


            }
        });

    }

    /**
     * Runs one ML Kit face detection pass on the displayed bitmap with rotation 0, in fast mode
     * with all landmarks. Success and failure both end in processFaceContourDetectionResult, and
     * the detector is closed once the task completes.
     */
    private void runFaceContourDetection(Bitmap selectedBitmap) {
        InputImage image = InputImage.fromBitmap(selectedBitmap, 0);
        FaceDetectorOptions detectorOptions =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .build();
        FaceDetector detector = FaceDetection.getClient(detectorOptions);

        detector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                processFaceContourDetectionResult(faces);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failure is turned into an empty face list, so the ratio is
                                // still applied and the HUD is still dismissed.
                                e.printStackTrace();
                                processFaceContourDetectionResult(new ArrayList<>());
                            }
                        })
                .addOnCompleteListener(task -> detector.close());
    }

    /**
     * Places the crop box for the detected face, if any, and then applies the aspect ratio of the
     * active selection.
     */
    private void processFaceContourDetectionResult(List<Face> faces) {
        if (faces.size() > 0) {
            // Only the first face is used. Its bounding box is set as the crop rectangle before
            // the ratio is applied.
            Rect rect = faces.get(0).getBoundingBox();
            cropImageView.setCropRect(rect);
            // Precedence here is template, then custom, then social, then stored row 0. With none
            // of these, no ratio is set.
            if (documentModel != null) {
                setCropRect(documentModel);
            } else if (documentModelCustom != null) {
                setCropRect(documentModelCustom);
            } else if (documentModelSocial != null) {
                setSocialCropRect(documentModelSocial);
            } else {
                if (documentDetailModelList.size() > 0) setCropRectFromDb(documentDetailModelList.get(0));
            }
            // The progress HUD shown in setImageData is dismissed on both detection paths. A
            // detector failure takes the no-face path.
            if (kProgressHUD.isShowing()) kProgressHUD.dismiss();
        } else {
            // With no face, the cropper keeps its own default crop rectangle and only the ratio is
            // changed.
            if (documentModel != null) {
                setCropRect(documentModel);
            } else if (documentModelCustom != null) {
                setCropRect(documentModelCustom);
            } else if (documentModelSocial != null) {
                setSocialCropRect(documentModelSocial);
            } else {
                if (documentDetailModelList.size() > 0) setCropRectFromDb(documentDetailModelList.get(0));
            }

            if (kProgressHUD.isShowing()) kProgressHUD.dismiss();
        }
    }


    @OnClick({R.id.llayoutEditNext, R.id.llayoutShowPassportSize})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llayoutEditNext:
                // The label still shows the placeholder, so no size has been chosen and nothing is
                // cropped.
                if (tvPassportSize.getText().toString().equals(getString(R.string.select_document))) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.select_document_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    if (bitmap != null) {
                        // The output size follows the first non-null selection in this order:
                        // template, social, custom, stored row. A unit outside cm, in, mm and px
                        // leaves the crop at its cropped size.
                        if (documentModel != null) {
                            if (documentModel.unit.equals("cm")) {
                                // Centimetres become millimetres and are then multiplied by 12
                                // pixels per millimetre. For example, 3.5 by 4.5 cm becomes 35 by
                                // 45 mm, then 420 by 540 px.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * cmtoMM(Float.parseFloat(documentModel.width)), 12 * cmtoMM(Float.parseFloat(documentModel.height)), true);
                            } else if (documentModel.unit.equals("in")) {
                                // Inches are truncated to whole millimetres first. For example, 2
                                // by 2 in becomes 50 by 50 mm (50.8 truncated), then 600 by 600
                                // px.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * inchesToMM(Float.parseFloat(documentModel.width)), 12 * inchesToMM(Float.parseFloat(documentModel.height)), true);
                            } else if (documentModel.unit.equals("mm")) {
                                // Millimetres are truncated and then scaled. For example, 51 by 51
                                // mm becomes 612 by 612 px.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * (int) Float.parseFloat(documentModel.width), 12 * (int) Float.parseFloat(documentModel.height), true);
                            } else if (documentModel.unit.equals("px")) {
                                // Pixel sizes are used as they are, truncated to whole pixels.
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Float.parseFloat(documentModel.width), (int) Float.parseFloat(documentModel.height), true);
                            }

                        } else if (documentModelSocial != null) {

                            if (documentModelSocial.unit.equals("cm")) {
                                // A social size in cm is resized to the current crop container
                                // size rather than to its stored numbers.
                                bitmap = ImageUtility.getInstance().resizeBitmap(bitmap, rLMainSub.getWidth(), rLMainSub.getHeight());

                            } else if (documentModelSocial.unit.equals("in")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * inchesToMM(Float.parseFloat(documentModelSocial.width)), 12 * inchesToMM(Float.parseFloat(documentModelSocial.height)), true);
                            } else if (documentModelSocial.unit.equals("mm")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * (int) Float.parseFloat(documentModelSocial.width), 12 * (int) Float.parseFloat(documentModelSocial.height), true);
                            } else if (documentModelSocial.unit.equals("px")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Float.parseFloat(documentModelSocial.width), (int) Float.parseFloat(documentModelSocial.height), true);
                            }
                        } else if (documentModelCustom != null) {
                            if (documentModelCustom.unit.equals("cm")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * cmtoMM(Float.parseFloat(documentModelCustom.width)), 12 * cmtoMM(Float.parseFloat(documentModelCustom.height)), true);
                            } else if (documentModelCustom.unit.equals("in")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * inchesToMM(Float.parseFloat(documentModelCustom.width)), 12 * inchesToMM(Float.parseFloat(documentModelCustom.height)), true);
                            } else if (documentModelCustom.unit.equals("mm")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, 12 * (int) Float.parseFloat(documentModelCustom.width), 12 * (int) Float.parseFloat(documentModelCustom.height), true);
                            } else if (documentModelCustom.unit.equals("px")) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Float.parseFloat(documentModelCustom.width), (int) Float.parseFloat(documentModelCustom.height), true);
                            }
                        } else if (documentDetailModelList.size() > 0) {
                            // The stored row is wrapped in a DocumentModel so that its fields can
                            // be read like a live selection. Its type picks social or template
                            // scaling.
                            DocumentDetailModel documentDetailModel = documentDetailModelList.get(0);
                            DocumentModel model = new DocumentModel(documentDetailModel.documentation, documentDetailModel.unit, documentDetailModel.width, documentDetailModel.height);
                            if (documentDetailModel.type.equals("social")) {
                                if (model.unit.equals("cm")) {
                                    bitmap = ImageUtility.getInstance().resizeBitmap(bitmap, rLMainSub.getWidth(), rLMainSub.getHeight());
                                } else if (model.unit.equals("in")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 12 * inchesToMM(Float.parseFloat(model.width)), 12 * inchesToMM(Float.parseFloat(model.height)), true);
                                } else if (model.unit.equals("mm")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 12 * (int) Float.parseFloat(model.width), 12 * (int) Float.parseFloat(model.height), true);
                                } else if (model.unit.equals("px")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Float.parseFloat(model.width), (int) Float.parseFloat(model.height), true);
                                }
                            } else {
                                if (model.unit.equals("cm")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 12 * cmtoMM(Float.parseFloat(model.width)), 12 * cmtoMM(Float.parseFloat(model.height)), true);
                                } else if (model.unit.equals("in")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 12 * inchesToMM(Float.parseFloat(model.width)), 12 * inchesToMM(Float.parseFloat(model.height)), true);
                                } else if (model.unit.equals("mm")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 12 * (int) Float.parseFloat(model.width), 12 * (int) Float.parseFloat(model.height), true);
                                } else if (model.unit.equals("px")) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Float.parseFloat(model.width), (int) Float.parseFloat(model.height), true);
                                }
                            }

                        }


                        // The file name is fixed, so each Next overwrites the previous crop.
                        File destFile = createDestination();
                        ImageUtility.getInstance().saveBitmapToPath(Bitmap.CompressFormat.PNG, bitmap, destFile.getPath());
                        // The authority is the package name plus ".fileProvider". It must match
                        // the FileProvider declared for the app, or getUriForFile throws, and that
                        // error is caught below.
                        Uri editImgUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", destFile);

                        moveToBorderFrag(editImgUri);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llayoutShowPassportSize:
                // Reopens the chooser with its panels and values as they were last left.
                passportSizeDilaog.show();
                break;

        }
    }

    /**
     * Builds the size chooser once. It wires tab switching, input checks for custom sizes, the
     * pickers for country, document and social size, and the Choose button that commits one
     * selection and stores it.
     */
    private void showSelectPassportSizeDialog() {
        // Not cancelable, so tapping outside or pressing back does not dismiss the chooser without
        // Close or Choose.
        builder.setCancelable(false);
        View mView = View.inflate(getActivity(), R.layout.dialog_choose_passport_size, null);
        builder.setView(mView);

        llayoutTemplate = mView.findViewById(R.id.llayoutTemplate);
        llayoutCustom = mView.findViewById(R.id.llayoutCustom);
        llayoutSocial = mView.findViewById(R.id.llayoutSocial);
        LinearLayout llayoutSelectType = mView.findViewById(R.id.llayoutSelectType);
        tvSelectType = mView.findViewById(R.id.tvSelectType);
        LinearLayout llayoutSelectCountry = mView.findViewById(R.id.llayoutSelectCountry);
        tvSelectCountry = mView.findViewById(R.id.tvSelectCountry);
        LinearLayout llayoutSelectSocial = mView.findViewById(R.id.llayoutSelectSocial);
        tvSelectSocial = mView.findViewById(R.id.tvSelectSocial);
        tvTemplate = mView.findViewById(R.id.tvTemplate);
        tvCustom = mView.findViewById(R.id.tvCustom);
        tvSocial = mView.findViewById(R.id.tvSocial);


        TextView tvClose = mView.findViewById(R.id.tvClose);
        TextView tvChoose = mView.findViewById(R.id.tvChoose);


        // This order defines spinner positions 0 to 3, which setCustomDataFromDb relies on.
        List<String> dimension = new ArrayList<String>();
        dimension.add(getResources().getString(R.string.mm));
        dimension.add(getResources().getString(R.string.cm));
        dimension.add(getResources().getString(R.string.in));
        dimension.add(getResources().getString(R.string.px));
        spinnerDimensionUnit = mView.findViewById(R.id.spinnerDimensionUnit);
        etWidth = mView.findViewById(R.id.etWidth);
        // Both fields share one filter instance, which holds no state.
        etWidth.setFilters(new InputFilter[]{filter});
        etHeight = mView.findViewById(R.id.etHeight);
        etHeight.setFilters(new InputFilter[]{filter});

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dimension);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDimensionUnit.setAdapter(arrayAdapter);

        // Width checks on each edit: extra decimal points are removed, then the value is checked
        // against the limit for the selected unit.
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String sWidth = etWidth.getText().toString().trim();
                // The first "." is kept and any later one is deleted. setText re-enters this
                // watcher with the shorter text, and the cursor moves to the end.
                if (sWidth.contains(".")) {
                    int dotcount = 0;
                    for (int i = 0; i < sWidth.length(); i++) {
                        if (String.valueOf(sWidth.charAt(i)).equals(".")) {
                            if (dotcount == 0) {
                                dotcount = dotcount + 1;
                            } else {
                                StringBuilder stringBuilder = new StringBuilder(sWidth);
                                stringBuilder.deleteCharAt(i);
                                etWidth.setText(stringBuilder);
                                etWidth.setSelection(etWidth.getText().length());
                            }
                        }
                    }
                }
                // The raw spinner label is passed in. validateWidth matches it with contains, so
                // labels only need to contain mm, cm, in or px.
                String unit = (String) spinnerDimensionUnit.getSelectedItem();
                try {
                    // Empty text or a lone "." fails to parse. The exception is logged and the
                    // field is left as it is.
                    float width = Float.parseFloat(sWidth);
                    validateWidth(width, unit, etWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same checks as the width watcher, applied to height with validateHeight.
        etHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sHeight = etHeight.getText().toString().trim();
                if (sHeight.contains(".")) {
                    int dotcount = 0;
                    for (int i = 0; i < sHeight.length(); i++) {
                        if (String.valueOf(sHeight.charAt(i)).equals(".")) {
                            if (dotcount == 0) {
                                dotcount = dotcount + 1;
                            } else {
                                StringBuilder stringBuilder = new StringBuilder(sHeight);
                                stringBuilder.deleteCharAt(i);
                                etHeight.setText(stringBuilder);
                                etHeight.setSelection(etHeight.getText().length());
                            }
                        }
                    }
                }
                String unit = (String) spinnerDimensionUnit.getSelectedItem();
                try {
                    float height = Float.parseFloat(sHeight);
                    validateHeight(height, unit, etHeight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Rechecks both fields whenever the unit changes, so a value valid in one unit but over
        // the limit in another is cleared. Switching from mm to cm with 50 entered on a 1080-wide
        // screen clears it, because the limit is 9 cm.
        spinnerDimensionUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String sWidth = etWidth.getText().toString().trim();
                String sHeight = etHeight.getText().toString().trim();
                String unit = String.valueOf(parent.getSelectedItem());
                // Reduces the label to a bare unit. Matching by contains lets localized labels
                // work if they contain these letters.
                if (unit.contains("mm")) unit = "mm";
                else if (unit.contains("cm")) unit = "cm";
                else if (unit.contains("in")) unit = "in";
                else if (unit.contains("px")) unit = "px";

                float width = 0;
                float height = 0;
                // validate the entered dimensions against the newly selected unit
                try {
                    width = Float.parseFloat(sWidth);
                    validateWidth(width, unit, etWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {

                    height = Float.parseFloat(sHeight);
                    validateHeight(height, unit, etHeight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The tab buttons only switch the visible panel and the styling. Selections already picked
        // stay in their fields until Choose commits one.
        tvTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llayoutCustom.setVisibility(View.GONE);
                llayoutSocial.setVisibility(View.GONE);
                if (llayoutTemplate.getVisibility() != View.VISIBLE) llayoutTemplate.setVisibility(View.VISIBLE);
                tvTemplate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
                tvCustom.setBackground(null);
                tvSocial.setBackground(null);
                tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            }
        });

        tvCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llayoutTemplate.setVisibility(View.GONE);
                llayoutSocial.setVisibility(View.GONE);
                if (llayoutCustom.getVisibility() != View.VISIBLE) llayoutCustom.setVisibility(View.VISIBLE);
                tvCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
                tvTemplate.setBackground(null);
                tvSocial.setBackground(null);
                tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            }
        });

        tvSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llayoutTemplate.setVisibility(View.GONE);
                llayoutCustom.setVisibility(View.GONE);
                if (llayoutSocial.getVisibility() != View.VISIBLE) llayoutSocial.setVisibility(View.VISIBLE);
                tvSocial.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custombg1));
                tvTemplate.setBackground(null);
                tvCustom.setBackground(null);
                tvSocial.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                tvTemplate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                tvCustom.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
            }
        });

        llayoutSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the chooser labels so that the picked country can be shown and the
                // document label reset.
                showSelectCountryDialog(tvSelectType, tvSelectCountry);
            }
        });

        llayoutSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A document list needs a country first, because showDocumentSelectDialog looks up
                // the country by currentSelectPos.
                if (tvSelectType.getText().toString().equals(getResources().getString(R.string.select_country))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_country_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDocumentSelectDialog(tvSelectCountry);
            }
        });

        llayoutSelectSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The social list needs no earlier step.
                showSizeSelectDialog(tvSelectSocial);
            }
        });


        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close keeps the previous committed selection and the stored row unchanged.
                passportSizeDilaog.dismiss();
            }
        });

        // The visible panel decides which selection is committed. Each branch validates its input,
        // applies the ratio, replaces the stored row, and resets the labels and fields of the
        // other panels.
        tvChoose.setOnClickListener(view -> {
            if (llayoutTemplate.getVisibility() == View.VISIBLE) {
                if (tvSelectType.getText().toString().equals(getResources().getString(R.string.select_country))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_country_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tvSelectCountry.getText().toString().equals(getResources().getString(R.string.select_document))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_document_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                passportSizeDilaog.dismiss();
                // Only a document picked in this dialog session is committed. A template restored
                // from the database has documentModel null and is left as stored.
                if (documentModel != null) {
                    tvPassportSize.setText(documentModel.documentation);
                    documentModelSocial = null;
                    documentModelCustom = null;
                    // Clearing the other two fields makes this template win the precedence checks
                    // in the crop and ratio code.
                    setCropRect(documentModel);

                    //save data to DB table
                    deletePreviousData();
                    // Here the name parameters carry the country label and the document label,
                    // which insertData stores for later restore. deletePreviousData and this
                    // insert run on the same single thread, so the delete finishes first.
                    insertDocumentData(documentModel, tvSelectType.getText().toString(), tvSelectCountry.getText().toString(), "");

                    tvSelectSocial.setText(getResources().getString(R.string.select_size));
                    etHeight.setText("");
                    etWidth.setText("");
                    spinnerDimensionUnit.setSelection(0);
                }

            } else if (llayoutCustom.getVisibility() == View.VISIBLE) {
                // A custom size needs both fields to be at least 1. When one field fails, the
                // other is also cleared if it is under 1, so the user re-enters both. A lone "."
                // reads as "0." and so is under 1.
                if (etWidth.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_width_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Float.parseFloat("0" + etWidth.getText().toString()) < 1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_width_warning_1), Toast.LENGTH_SHORT).show();
                    etWidth.setText("");
                    if (!etHeight.getText().toString().isEmpty() && Float.parseFloat("0" + etHeight.getText().toString()) < 1) etHeight.setText("");
                    return;
                }
                if (etHeight.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_height_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Float.parseFloat("0" + etHeight.getText().toString()) < 1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_height_warning_1), Toast.LENGTH_SHORT).show();
                    etHeight.setText("");
                    if (!etWidth.getText().toString().isEmpty() && Float.parseFloat("0" + etWidth.getText().toString()) < 1) etWidth.setText("");
                    return;
                }
                // Maps the spinner label to a bare unit, starting from "cm". A label containing
                // none of the four units is stored as it is.
                String sel = (String) spinnerDimensionUnit.getSelectedItem();

                String unit = "cm";
                if (sel.contains("mm")) unit = "mm";
                else if (!sel.contains("cm")) {
                    if (sel.contains("in")) unit = "in";
                    else if (sel.contains("px")) unit = "px";
                    else unit = sel;
                }
                // For example, the label reads "Custom size: 4*5 cm".
                tvPassportSize.setText("Custom size: " + etWidth.getText().toString().trim() + "*" + etHeight.getText().toString().trim() + " " + unit);

                documentModel = null;
                documentModelSocial = null;

                // The documentation "Custom size: " is what insertData and setDataFromDB test to
                // classify the row as custom.
                documentModelCustom = new DocumentModel("Custom size: ", unit, etWidth.getText().toString().trim(), etHeight.getText().toString().trim());
                setCropRect(documentModelCustom);

                //save data to DB table
                deletePreviousData();
                // For custom sizes the country and document parameters carry the typed width and
                // height, which insertData stores in customW and customH for setCustomDataFromDb.
                insertDocumentData(documentModelCustom, etWidth.getText().toString().trim(), etHeight.getText().toString().trim(), unit);

                tvSelectType.setText(getResources().getString(R.string.select_country));
                tvSelectCountry.setText(getResources().getString(R.string.select_document));
                tvSelectSocial.setText(getResources().getString(R.string.select_size));
                passportSizeDilaog.dismiss();
            } else if (llayoutSocial.getVisibility() == View.VISIBLE) {
                if (tvSelectSocial.getText().toString().equals(getResources().getString(R.string.select_size))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_social_size_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                passportSizeDilaog.dismiss();
                // Only a size picked in this dialog session is committed.
                if (documentModelSocial != null) {

                    // Social sizes in cm get a "Custom size: " prefix on the main label. Other
                    // units show the documentation as it is.
                    if (documentModelSocial.unit.equals("cm")) {
                        tvPassportSize.setText("Custom size: " + documentModelSocial.documentation);
                    } else {
                        tvPassportSize.setText(documentModelSocial.documentation);
                    }
                } else {
                    // As with a template, a stored but unchanged social size is left as it is.
                    return;
                }

                documentModel = null;

                documentModelCustom = null;

                // Social sizes use setSocialCropRect, which reads cm values without converting
                // them.
                setSocialCropRect(documentModelSocial);

                //save data to DB table
                deletePreviousData();
                // The picked social label is passed in the country slot, and insertData stores it
                // as the social document name.
                insertDocumentData(documentModelSocial, tvSelectSocial.getText().toString(), "", "");

                tvSelectType.setText(getResources().getString(R.string.select_country));
                tvSelectCountry.setText(getResources().getString(R.string.select_document));

                etHeight.setText("");
                etWidth.setText("");
                spinnerDimensionUnit.setSelection(0);
            }

        });

        // Created after every listener is wired, so each later show() reuses these views.
        passportSizeDilaog = builder.create();

    }

    /**
     * Clears the document table on RxJava's single shared thread. insertDocumentData uses the same
     * thread, so a delete queued before an insert always completes first.
     */
    private void deletePreviousData() {
        Observable.fromCallable(() -> {
            deleteDocumentTable();
            return false;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                }, error -> {
                    // handle the error
                    handleError(error);
                });
    }

    /**
     * Blocking DAO call. Callers run it inside background callables only.
     */
    private void deleteDocumentTable() {
        DatabaseClient.getInstance(getActivity()).getAppDatabase()
                .documentModelDao()
                .deleteTable();
    }

    /**
     * The empty-string prefix turns a null message into the text "null" instead of throwing.
     */
    private void handleError(Throwable error) {
        // show the error message to the user
        Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Queues insertData on the single thread after any pending delete. Errors are reported on the
     * main thread.
     */
    private void insertDocumentData(DocumentModel documentModel, String countryName, String docName, String customSizeUnit) {
        Observable.fromCallable(() -> {
            insertData(documentModel, countryName, docName, customSizeUnit);
            return false;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                }, error -> {
                    // handle the error
                    handleError(error);
                });
    }

    /**
     * Builds one row from the selection and classifies it by documentation text, in the same order
     * setDataFromDB uses when reading it. Custom rows use the two name parameters as width and
     * height, social rows store the first as the social name, and template rows store both as
     * country and document names.
     */
    private void insertData(DocumentModel documentModel, String countryName, String docName, String customSizeUnit) {

        DocumentDetailModel document = new DocumentDetailModel();

        //set data to the class
        document.setDocumentation(documentModel.documentation);
        document.setUnit(documentModel.unit);
        document.setWidth(documentModel.width);
        document.setHeight(documentModel.height);
        // Checked first because custom documentation also contains ":". If checked later, custom
        // rows would be classed as social.
        if (document.documentation.contains("Custom size")) {
            document.setType("other");
            document.setCustomW(countryName);
            document.setCustomH(docName);
            document.setCustomUnit(customSizeUnit);
            document.setCountryName("");
            document.setDocumentName("");
            document.setSocialDocumentName("");
        } else if (document.documentation.contains(":")) {
            document.setType("social");
            setSocialData(countryName, document);
        } else if (document.documentation.contains("Facebook")) {
            document.setType("social");
            setSocialData(countryName, document);
        } else if (document.documentation.contains("Instagram")) {
            document.setType("social");
            setSocialData(countryName, document);
        } else if (document.documentation.contains("Youtube")) {
            document.setType("social");
            setSocialData(countryName, document);
        } else if (document.documentation.contains("Twitter")) {
            document.setType("social");
            setSocialData(countryName, document);
        } else {
            // Template rows keep the country and document names so that setTemplateDataFromDb can
            // restore both pickers.
            document.setType("other");
            document.setCustomW("");
            document.setCustomH("");
            document.setCustomUnit("");
            document.setCountryName(countryName);
            document.setDocumentName(docName);
            document.setSocialDocumentName("");
        }

        //adding to database
        DatabaseClient.getInstance(getActivity()).getAppDatabase()
                .documentModelDao()
                .insert(document);
    }

    /**
     * Social rows keep only the social name. The custom fields and template fields are blanked so
     * that no earlier values remain in the row.
     */
    private void setSocialData(String socialName, DocumentDetailModel document) {
        document.setCustomW("");
        document.setCustomH("");
        document.setCustomUnit("");
        document.setCountryName("");
        document.setDocumentName("");
        document.setSocialDocumentName(socialName);
    }

    /**
     * Checks a width against the screen-based limit for the unit found in sel. When over the limit
     * it shows an error, clears the field and returns false. The order mm, in, px, cm decides
     * which limit applies if a label contains more than one of these.
     */
    public boolean validateWidth(float width, String sel, EditText etWidth) {

        if (sel.contains("mm")) {
            // The value is truncated before comparison. With a 90 mm limit, 90.9 passes because it
            // truncates to 90, while 91 is rejected.
            if ((int) width > maxMMwidth) {
                etWidth.setError(getResources().getString(R.string.size_warn) + " " + maxMMwidth);
                etWidth.setText("");
                return false;
            } else return true;
        } else if (sel.contains("in")) {
            if ((int) width > maxInchWidth) {
                etWidth.setError(getResources().getString(R.string.size_warn) + " " + maxInchWidth);
                etWidth.setText("");
                return false;
            } else return true;
        } else if (sel.contains("px")) {
            if ((int) width > maxPixelWidth) {
                etWidth.setError(getResources().getString(R.string.size_warn) + " " + maxPixelWidth);
                etWidth.setText("");
                return false;
            } else return true;
        } else if (sel.contains("cm")) {
            if ((int) width > maxCMwidth) {
                etWidth.setError(getResources().getString(R.string.size_warn) + " " + maxCMwidth);
                etWidth.setText("");
                return false;
            } else return true;
        }
        // A label with none of the four units gets no error and the field is kept.
        return false;
    }

    public boolean validateHeight(float height, String sel, EditText etHeight) {

        // Same limits as validateWidth, applied to height. The test order differs, but each unit
        // maps to its own maximum.
        if (sel.contains("px")) {
            if ((int) height > maxPixelHeight) {
                etHeight.setError(getResources().getString(R.string.size_warn) + " " + maxPixelHeight);
                etHeight.setText("");
                return false;
            } else return true;
        } else if (sel.contains("mm")) {
            if ((int) height > maxMMheight) {
                etHeight.setError(getResources().getString(R.string.size_warn) + " " + maxMMheight);
                etHeight.setText("");
                return false;
            } else return true;
        } else if (sel.contains("cm")) {
            if ((int) height > maxCMheight) {
                etHeight.setError(getResources().getString(R.string.size_warn) + " " + maxCMheight);
                etHeight.setText("");
                return false;
            } else return true;
        } else if (sel.contains("in")) {
            if ((int) height > maxInchHeight) {
                etHeight.setError(getResources().getString(R.string.size_warn) + " " + maxInchHeight);
                etHeight.setText("");
                return false;
            } else return true;
        }
        return false;
    }

    /**
     * Opens a searchable country list. Tapping a country sets the labels, records its index in the
     * full list, and replaces the stored position.
     */
    private void showSelectCountryDialog(TextView tvSelectType, TextView tvSelectCountry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View mView = View.inflate(getActivity(), R.layout.dialog_select_country, null);
        builder.setView(mView);
        RecyclerView rvCountryName = mView.findViewById(R.id.rvCountryName);
        SearchView searchView = mView.findViewById(R.id.searchView);

        // Each keystroke refilters the list. Submitting does nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return false;
            }
        });

        countryDetailsAdapter = new CountryDetailsAdapter(getActivity(), countryDetailsNameList, (name, item) -> {
            selectCountryType.dismiss();
            tvSelectType.setText((String) name);
            // Changing country resets the document label, because the previous document belongs to
            // another country's list.
            tvSelectCountry.setText(getResources().getString(R.string.select_document));

            CountryDetailsModel countryDetailsModel = (CountryDetailsModel) item;
            // indexOf searches the full list, so the index stays correct even when the tap came
            // from a filtered view.
            currentSelectPos = countryDetailsNameList.indexOf(countryDetailsModel);

            // Delete and insert run inside one callable on the same io thread, so exactly one
            // position row remains. The reload afterwards sets currentSelectPos again from the
            // table.
            Observable.fromCallable(() -> {
                deleteCountryPositionTable();
                insertPosition(String.valueOf(currentSelectPos));
                return false;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        // process the inserted data
                        getCountrySelectedPositionList();
                    }, error -> {
                        // handle the error
                        handleError(error);
                    });
        });

        rvCountryName.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvCountryName.setAdapter(countryDetailsAdapter);
        selectCountryType = builder.create();
        selectCountryType.show();
    }

    /**
     * Clears the country position table on an io thread, reporting errors on the main thread.
     */
    private void deleteCountryPositionPreviousData() {
        Observable.fromCallable(() -> {
            deleteCountryPositionTable();
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                }, error -> {
                    // handle the error
                    handleError(error);
                });
    }

    /**
     * Blocking DAO call, used inside background callables.
     */
    private void deleteCountryPositionTable() {
        DatabaseClient.getInstance(getActivity()).getAppDatabase()
                .currentCountryPositionModelDao()
                .deletePositionTable();
    }


    /**
     * Stores the index as a string, which getCountrySelectedPositionList parses back to an int. It
     * is a blocking insert and must run off the main thread.
     */
    private void insertPosition(String sPosition) {

        CurrentCountryPositionModel currentCountryPositionModel = new CurrentCountryPositionModel();

        //set data to the class
        currentCountryPositionModel.setCurrentCountryPosition(sPosition);

        //adding to database
        DatabaseClient.getInstance(getActivity()).getAppDatabase()
                .currentCountryPositionModelDao()
                .insert(currentCountryPositionModel);
    }


    /**
     * Lists the documents of the country at currentSelectPos, so that index must point into
     * countryDetailsNameList when this is called.
     */
    private void showDocumentSelectDialog(TextView tvSelectCountry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View mView = View.inflate(getActivity(), R.layout.dialog_select_document, null);
        builder.setView(mView);
        RecyclerView rvDocumentList = mView.findViewById(R.id.rvDocumentList);
        documentDetailsAdapter = new DocumentDetailsAdapter(getActivity(), countryDetailsNameList.get(currentSelectPos).countryName, countryDetailsNameList.get(currentSelectPos).flag, countryDetailsNameList.get(currentSelectPos).documentModelArrayList, (documentName, document) -> {
            selectDocumentType.dismiss();
            tvSelectCountry.setText((String) documentName);
            // Picking only holds the document in documentModel. Nothing is stored or applied until
            // Choose.
            documentModel = (DocumentModel) document;

        });

        rvDocumentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvDocumentList.setAdapter(documentDetailsAdapter);
        selectDocumentType = builder.create();
        selectDocumentType.show();


    }

    /**
     * Reuses the document list layout to show the social sizes, with empty country name and flag
     * arguments.
     */
    private void showSizeSelectDialog(TextView tvSelectSocial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View mView = View.inflate(getActivity(), R.layout.dialog_select_document, null);
        builder.setView(mView);
        RecyclerView rvDocumentList = mView.findViewById(R.id.rvDocumentList);

        socialSizeDetailsAdapter = new SocialSizeDetailsAdapter(getActivity(), "", "", socialSizeArrayList, (documentName, document) -> {
            selectSizeType.dismiss();
            tvSelectSocial.setText((String) documentName);
            // Held until Choose commits it, as with template documents.
            documentModelSocial = (DocumentModel) document;

        });

        rvDocumentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvDocumentList.setAdapter(socialSizeDetailsAdapter);
        selectSizeType = builder.create();
        selectSizeType.show();
    }

    /**
     * Case-insensitive substring match on country names. For example, "ind" keeps every name
     * containing "ind" in any case. The adapter is given a new list and the full list is
     * unchanged.
     */
    private void filter(String text) {
        ArrayList<CountryDetailsModel> filterdNames = new ArrayList<>();
        for (CountryDetailsModel countryDetailsModel : countryDetailsNameList) {
            if (countryDetailsModel.countryName.toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(countryDetailsModel);
            }
        }
        countryDetailsAdapter.filterList(filterdNames);
    }

    /**
     * Passes the saved image URI under the same "imgUri" key that getBundleData reads.
     */
    private void moveToBorderFrag(Uri editImgUri) {
        Bundle bundle = new Bundle();
        bundle.putString("imgUri", editImgUri.toString());
        navController.navigate(R.id.action_cropFragment_to_borderFragment, bundle);
    }

    /**
     * Uses the app's own pictures folder on external storage, creating the CropImage subfolder if
     * it does not exist yet.
     */
    private File createDestination() {

        File direct = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CropImage");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        // For example, every crop is written to CropImage/CROP_123.png.
        return new File(direct, "CROP" + "_" + "123" + ".png");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        documentModel = null;
        documentModelSocial = null;
        documentModelCustom = null;
        documentDetailModelList.clear();
        System.gc();
        Runtime.getRuntime().runFinalization();
        System.runFinalization();
    }

    /**
     * Sets the cropper ratio from a template or custom size, with each axis in whole millimetres.
     * For example, 2 by 2 in gives 50:50, and 3.5 by 4.5 cm gives 35:45. Pixel values are used as
     * they are. An unknown unit leaves both values at 0, and that pair is passed on.
     */
    private void setCropRect(DocumentModel model) {
        if (model != null) {
            int width = 0, height = 0;
            if (model.unit.equals("cm")) {
                width = cmtoMM(Float.parseFloat(model.width));
                height = cmtoMM(Float.parseFloat(model.height));
            } else if (model.unit.equals("in")) {
                width = inchesToMM(Float.parseFloat(model.width));
                height = inchesToMM(Float.parseFloat(model.height));
            } else if (model.unit.equals("mm")) {
                width = (int) Float.parseFloat(model.width);
                height = (int) Float.parseFloat(model.height);

            } else if (model.unit.equals("px")) {
                width = (int) Float.parseFloat(model.width);
                height = (int) Float.parseFloat(model.height);
            }

            cropImageView.setAspectRatio(width, height);

        }
    }

    /**
     * Like setCropRect, but cm values are truncated without conversion. For example, 3.5 by 4.5 cm
     * gives 3:4 here, instead of 35:45.
     */
    private void setSocialCropRect(DocumentModel model) {
        if (model != null) {
            int width = 0, height = 0;
            if (model.unit.equals("cm")) {
                width = (int) Float.parseFloat(model.width);
                height = (int) Float.parseFloat(model.height);
            } else if (model.unit.equals("in")) {
                width = inchesToMM(Float.parseFloat(model.width));
                height = inchesToMM(Float.parseFloat(model.height));

            } else if (model.unit.equals("mm")) {
                width = (int) Float.parseFloat(model.width);
                height = (int) Float.parseFloat(model.height);

            } else if (model.unit.equals("px")) {
                width = (int) Float.parseFloat(model.width);
                height = (int) Float.parseFloat(model.height);
            }

            cropImageView.setAspectRatio(width, height);
        }
    }

    /**
     * Applies the ratio of a stored row. Rows of type "social" follow setSocialCropRect and all
     * other rows follow setCropRect, so a restored selection crops the same way it did when it was
     * chosen.
     */
    private void setCropRectFromDb(DocumentDetailModel model) {
        if (model != null) {
            int width = 0, height = 0;
            if (model.type.equals("social")) {
                if (model.unit.equals("cm")) {
                    width = (int) Float.parseFloat(model.width);
                    height = (int) Float.parseFloat(model.height);
                } else if (model.unit.equals("in")) {
                    width = inchesToMM(Float.parseFloat(model.width));
                    height = inchesToMM(Float.parseFloat(model.height));

                } else if (model.unit.equals("mm")) {
                    width = (int) Float.parseFloat(model.width);
                    height = (int) Float.parseFloat(model.height);

                } else if (model.unit.equals("px")) {
                    width = (int) Float.parseFloat(model.width);
                    height = (int) Float.parseFloat(model.height);
                }
            } else {

                if (model.unit.equals("cm")) {
                    width = cmtoMM(Float.parseFloat(model.width));
                    height = cmtoMM(Float.parseFloat(model.height));
                } else if (model.unit.equals("in")) {
                    width = inchesToMM(Float.parseFloat(model.width));
                    height = inchesToMM(Float.parseFloat(model.height));
                } else if (model.unit.equals("mm")) {
                    width = (int) Float.parseFloat(model.width);
                    height = (int) Float.parseFloat(model.height);

                } else if (model.unit.equals("px")) {
                    width = (int) Float.parseFloat(model.width);
                    height = (int) Float.parseFloat(model.height);
                }
            }

            cropImageView.setAspectRatio(width, height);

        }
    }

    /**
     * Shows the exit confirmation instead of leaving the screen directly.
     */
    public void onBackPressed() {
        showDilaog();
    }

    /**
     * Builds a new non-cancelable confirmation each time it is called. Yes leaves this screen and
     * No keeps it.
     */
    public void showDilaog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View mView = View.inflate(getActivity(), R.layout.dialog_unsaved, null);
        builder.setView(mView);

        TextView tvYes = mView.findViewById(R.id.tvYes);
        TextView tvNo = mView.findViewById(R.id.tvNo);
        TextView tvBackDilaogTitle = mView.findViewById(R.id.tvBackDilaogTitle);
        tvBackDilaogTitle.setText(getResources().getString(R.string.are_u_sure_exit));
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitDialog holds the dialog created just below and is set before any tap
                // can arrive.
                exitDialog.dismiss();
                // Pops this fragment, returning to the previous destination without saving the
                // crop.
                navController.popBackStack();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Truncates to whole millimetres. For example, 2.55 cm gives 25 mm, not 26.
     */
    private int cmtoMM(float cm) {
        return (int) (10 * cm);
    }

    /**
     * Truncates to whole millimetres. For example, 2 in gives 50 mm (50.8), and 1.5 in gives 38 mm
     * (38.1).
     */
    private int inchesToMM(float inches) {
        return (int) (25.4 * inches);
    }
}
