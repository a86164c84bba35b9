/*
 * Manages the seller's portfolio images. It loads the list from the server into
 * Commons.thisSeller.portopolioModels and draws one cell per image; from a cell the user can
 * delete the image or open it full screen. A new image is added by cropping: upload button →
 * CropImage activity → onActivityResult → uploadPortofolio. Each upload or delete that the server
 * confirms ends in loadPortofolios, so the shared list and the cells are rebuilt from the server
 * rather than edited locally.
 */
package com.bravonor.learnme.seller;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.ViewImageActivity;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.commons.model.PortopolioModel;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortofolioActivity extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    ImageView imvPicture;

    /**
     * Holds the last cropped image; it is set in onActivityResult just before the upload.
     */
    File file = null;

    LinearLayout linContainer;
    /**
     * Holds the cell currently being built; it is overwritten on each loop pass, while the click
     * handlers use local views.
     */
    LinearLayout myCellLaytout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portofolio);

        progressBar = findViewById(R.id.loading_bar);
        linContainer = findViewById(R.id.lin_portofolio_container);

        findViewById(R.id.imv_uplaod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with guidelines shown; its result returns to onActivityResult
                // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(PortofolioActivity.this);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loads once on creation; later refreshes happen only after a confirmed upload or delete.
        loadPortofolios();
    }

    public void loadPortofolios(){
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.getPortofolio)
                .addBodyParameter("user_id", new SessionManager(this).getUserId())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (response.getString("result_code").equals("200")) {

                                // The shared list is cleared only on "200", so any other result
                                // leaves the previous list and cells unchanged.
                                Commons.thisSeller.portopolioModels.clear();

                                JSONArray jsonArray = response.getJSONArray("portofolios");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    PortopolioModel portopolioModel = new PortopolioModel();
                                    portopolioModel.setId(jsonObject.getString("id"));
                                    portopolioModel.setImage(jsonObject.getString("image"));

                                    Commons.thisSeller.portopolioModels.add(portopolioModel);
                                }

                                loadPictures();

                            } else {
                                showToast("No portfolio images");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Network issue!");
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }

                });
    }

    public void loadPictures(){

        linContainer.removeAllViews();

        for(int i = 0; i < Commons.thisSeller.portopolioModels.size(); i++) {
            myCellLaytout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_gallery, null);

            ImageView iv_portofolio = myCellLaytout.findViewById(R.id.imv_portofolio);
            ImageView iv_delete = myCellLaytout.findViewById(R.id.imv_close);

            // Each handler reads the shared list by this index when clicked. This matches the
            // right image only while the list is unchanged since the cells were drawn, which
            // loadPortofolios keeps true by redrawing after every reload.
            int finalI = i;

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removePortofolio(Commons.thisSeller.portopolioModels.get(finalI).getId());
                }
            });

            // Glide loads with the application context and shows the photo drawable until the
            // image arrives.
            Glide.with(getApplicationContext()).load(Commons.thisSeller.portopolioModels.get(i).getImage()).placeholder(R.drawable.photo).into(iv_portofolio);

            iv_portofolio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
                    intent.putExtra("image", Commons.thisSeller.portopolioModels.get(finalI).getImage());
                    // The tapped image view is shared with ViewImageActivity as a scene
                    // transition, under the name from R.string.transition.
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(PortofolioActivity.this, iv_portofolio, getString(R.string.transition)).toBundle());
                }
            });
            linContainer.addView(myCellLaytout);
        }
    }

    /**
     * Deletes by portfolio id, then reloads the whole list on "200"; any other outcome only shows
     * a toast.
     */
    public void removePortofolio(String id) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.removePortofolio)
                .addBodyParameter("id", id)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (response.getString("result_code").equals("200")) {
                                loadPortofolios();
                            }
                            else showToast("Network issue!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Network issue!");
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }

    /**
     * Sends the cropped file and the user id as multipart form data. The progress callback only
     * shows the spinner, which the response and error handlers hide.
     */
    public void uploadPortofolio(File file) {
        AndroidNetworking.upload(Apis.uploadPortofolio)
                .addMultipartFile("image", file)
                .addMultipartParameter("user_id", new SessionManager(this).getUserId())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (response.getString("result_code").equals("200")) {
                                loadPortofolios();

                            }
                            else showToast("Network issue!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Network issue!");
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropper returns a file Uri, and its path becomes the File to upload.
                file = new File(resultUri.getPath());
                uploadPortofolio(file);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // A crop failure shows the cropper's error message; a cancelled crop does nothing.
                showToast("Cropping failed: " + error.getMessage());
            }
        }
        // super runs for every request code, so results not meant for the cropper still reach the
        // base class.
        super.onActivityResult(requestCode,resultCode,data);
    }
}
