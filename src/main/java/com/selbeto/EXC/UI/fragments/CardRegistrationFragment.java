/*
 * Collects an ID card's type, number, issuing place, issue and expiry dates, and front and back
 * photos as one step of a registration flow, then hands the data to the next step. The map of
 * earlier steps' fields arrives through the constructor and is also kept in the arguments, so
 * onCreate can restore it after the system recreates the fragment. The photo buttons open a system
 * image chooser, and onActivityResult loads the picked picture into frontBitmap or backBitmap
 * according to request code 1 or 2. The Next button validates with hasInvalidInput, adds the card
 * fields and both photos as Base64 JPEG text to the map, and passes a RegisterThirdFragment to the
 * host activity's OnNextListener, which onAttach requires.
 */
package com.selbeto.EXC.UI.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CardRegistrationFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the Next handler calls it, and it is
     * null while the fragment is detached.
     */
    private OnNextListener listener;

    /**
     * Fields gathered by the earlier steps; the Next handler adds this step's keys to this same
     * map before passing it on.
     */
    HashMap<String, String> cardData;
    ImageView frontImageView;
    ImageView backImageView;
    SearchableSpinner cardTypeSpinner;
    EditText cardNumberInput;
    EditText cardSourceInput;
    TextView cardDateView;
    TextView cardExpireDateView;
    Button frontButton, backButton;
    /**
     * Decoded pictures; hasInvalidInput needs both to be non-null, and the Next handler encodes
     * these, not the paths.
     */
    private Bitmap frontBitmap, backBitmap;
    /**
     * "NONE" means no image has been picked yet; a successful pick replaces it with the resolved
     * file path, or null for a picture outside the media store.
     */
    String frontImagePath = "NONE", backImagePath = "NONE";

    /**
     * Builds, without showing, a dialog that opens on today's date and writes the chosen day into
     * dateView as yyyy-MM-dd. DatePicker and Calendar.set both count months from zero, so month
     * index 0 prints as 01. The US locale keeps Western digits in the text.
     */
    private DatePickerDialog showDatePicker(final TextView dateView) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();

        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dateView.setText(sdf.format(newDate.getTime()));
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * The empty constructor lets the system recreate the fragment; cardData then comes back from
     * the arguments in onCreate.
     */
    public CardRegistrationFragment() {
    }


    public CardRegistrationFragment(HashMap<String, String> cardData) {
        // The field holds the caller's own map, so entries the Next handler puts are visible to
        // whoever passed it in.
        this.cardData = cardData;
        // A copy of the previous steps' fields: the arguments outlive a recreation.
        Bundle arguments = new Bundle();
        arguments.putSerializable("cardData", new HashMap<>(cardData));
        setArguments(arguments);
    }

    /**
     * Opens the picker for requestCode only when write-storage permission is already granted;
     * otherwise it asks for the permission under code 3 and returns without opening the picker in
     * this call.
     */
    private void checkStoragePermissionAndPick(int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            pickImage(requestCode);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first problem, showing a toast or a field
     * error and returning true. False means every field and both pictures are set. A spinner
     * position below 0 means nothing is selected. A date view whose text still contains 'تاريخ'
     * counts as unset, since a picked date holds only digits and dashes.
     */
    private boolean hasInvalidInput() {
        if (cardTypeSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(getActivity(), "قم باختيار نوع البطاقة", Toast.LENGTH_LONG).show();
            return true;
        }
        if (AppUtils.isEmpty(cardNumberInput)) {
            cardNumberInput.requestFocus();
            cardNumberInput.setError("الرجاء ادخال رقم البطاقة");
            cardNumberInput.requestFocus();
            return true;
        }
        if (AppUtils.isEmpty(cardSourceInput)) {
            cardSourceInput.requestFocus();
            cardSourceInput.setError("الرجاء ادخال مكان الاصدار");
            cardSourceInput.requestFocus();
            return true;
        }
        if (cardDateView.getText().toString().contains("تاريخ")) {
            cardDateView.requestFocus();
            cardDateView.setError("الرجاء ادخال تاريخ الاصدار");
            cardDateView.requestFocus();
            return true;
        }
        if (cardExpireDateView.getText().toString().contains("تاريخ")) {
            cardExpireDateView.requestFocus();
            cardExpireDateView.setError("الرجاء ادخال تاريخ الانتهاء");
            cardExpireDateView.requestFocus();
            return true;
        }
        if (frontBitmap == null || backBitmap == null) {
            AppUtils.showToast(getActivity(), "الرجاء اختيار صور البطاقة الامامية والخلفية");
            return true;
        }
        return false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference after detach; onAttach sets it again on the next attach.
        listener = null;
    }

    /**
     * Compresses at JPEG quality 50 into memory; the Next handler Base64-encodes the result, which
     * makes the text about a third larger than these bytes.
     */
    public byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    // Resolves the picked document's id to a file path through the media store
    @SuppressWarnings("deprecation")
    public String getRealPathFromUri(Uri imageUri) {
        String path;
        Cursor imageCursor = getActivity().getContentResolver().query(imageUri, null, null, null, null);
        imageCursor.moveToFirst();

        // Reads column 0 of the picked URI's first row and keeps the text after its last colon, so
        // a value such as image:42 gives 42. Text with no colon is kept whole, because lastIndexOf
        // returns -1 and adding 1 gives 0.
        String image_id = imageCursor.getString(0);
        image_id = image_id.substring(image_id.lastIndexOf(":") + 1);
        imageCursor.close();

        Cursor cursor = getActivity().getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null
                );

        // The media store row with that _ID holds the file path in DATA; a picture from another
        // provider (e.g. downloads) has no such row, and then no path (null).
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // getString is reached only when a row exists; with zero rows the ternary returns null
        // without reading the index.
        path = cursor.getCount() == 0 ? null : cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Asks for any image type through ACTION_GET_CONTENT wrapped in a chooser; the result comes
     * back to onActivityResult under reqCodeChooses.
     */
    public void pickImage(int reqCodeChooses) {
        Intent chooseImageIntent = new Intent();
        chooseImageIntent.setType("image/*");
        chooseImageIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(chooseImageIntent, "Select file to upload "),
                reqCodeChooses);
    }

    @Override
    public void onActivityResult(int reqCodeChooser, int resultCode, Intent data) {
        super.onActivityResult(reqCodeChooser, resultCode, data);
        // A cancelled pick leaves the previous path, bitmap and preview untouched.
        if (resultCode == Activity.RESULT_OK) {
            // get the file url
            Uri imageUri = data.getData();
            if (reqCodeChooser == 1) {
                // With a media store path the bitmap is read from that file; with null it is read
                // from the content URI itself. On IOException the old bitmap stays and the preview
                // is not updated, but the path has already been replaced.
                String realPath = getRealPathFromUri(imageUri);
                frontImagePath = realPath;

                try {
                    frontBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), realPath == null ? imageUri : Uri.fromFile(new File(realPath)));
                    frontImageView.setImageBitmap(frontBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reqCodeChooser == 2) {
                String realPath = getRealPathFromUri(imageUri);
                backImagePath = realPath;

                try {
                    backBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), realPath == null ? imageUri : Uri.fromFile(new File(realPath)));
                    backImageView.setImageBitmap(backBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reqCodeChooser == 3) {
                pickImage(reqCodeChooser);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnNextListener; any other host fails here with a
        // RuntimeException at attach time.
        if (context instanceof OnNextListener) {
            listener = (OnNextListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cardData is null only when the empty constructor was used, as on recreation; it is then
        // read back from the copy stored in the arguments.
        if (cardData == null) cardData = (HashMap<String, String>) getArguments().getSerializable("cardData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_register_second, container, false);

        fragmentView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to cardData unless every check passes.
                if (hasInvalidInput())
                    return;
                // Both pictures are re-encoded as JPEG and stored as Base64 text under img1 and
                // img2, front first.
                String firstImage =
                        Base64.encodeToString(bitmapToJpegBytes(frontBitmap), Base64.DEFAULT);
                String secondImage =
                        Base64.encodeToString(bitmapToJpegBytes(backBitmap), Base64.DEFAULT);
                cardData.put("CardSource", cardSourceInput.getText().toString());
                cardData.put("CardDate", cardDateView.getText().toString());
                cardData.put("CardNumber", cardNumberInput.getText().toString());
                // The stored type is the spinner's visible item text, one of the seven labels
                // filled below.
                cardData.put("CardType", cardTypeSpinner.getSelectedItem().toString());
                cardData.put("CardExpireDate", cardExpireDateView.getText().toString());
                cardData.put("img1", firstImage);
                cardData.put("img2", secondImage);
                // The next step receives the same map, now holding this step's keys, and the index
                // 3 goes to the host along with it.
                listener.onNext(new RegisterThirdFragment(cardData), 3);
            }
        });

        frontImageView = fragmentView.findViewById(R.id.imageView1);
        backImageView = fragmentView.findViewById(R.id.imageView2);
        cardDateView = fragmentView.findViewById(R.id.et_carddate);
        cardExpireDateView = fragmentView.findViewById(R.id.et_cardexpiredate);
        cardTypeSpinner = fragmentView.findViewById(R.id.spnCardType);
        cardNumberInput = fragmentView.findViewById(R.id.et_cardNumber);
        cardSourceInput = fragmentView.findViewById(R.id.et_cardsource);

        // The list order sets the spinner positions, but Next stores the chosen label, not its
        // position.
        ArrayList<String> cardTypes = new ArrayList<>();
        cardTypes.add("شخصية");
        cardTypes.add("عائلية");
        cardTypes.add("عسكرية");
        cardTypes.add("وظيفية");
        cardTypes.add("انتخابية");
        cardTypes.add("جواز سفر");
        cardTypes.add("أخرى");
        AppUtils.fillSpinner(getActivity(), cardTypeSpinner, cardTypes);
        frontButton = fragmentView.findViewById(R.id.Button01);
        backButton = fragmentView.findViewById(R.id.Button02);
        // Request code 1 marks the front picture and 2 the back one in onActivityResult.
        frontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermissionAndPick(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermissionAndPick(2);
            }
        });

        // Each tap builds a new dialog that starts at today, not at the date already shown.
        cardDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(cardDateView).show();
            }
        });

        cardExpireDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(cardExpireDateView).show();
            }
        });
        return fragmentView;
    }

    /**
     * Implemented by the host activity to move to the next registration step, given the fragment
     * to show and an index.
     */
    public interface OnNextListener {
        void onNext(Fragment fragment, int index);
    }
}
