/*
 * Lets the user crop a chosen picture and upload it as their profile image. The image is decoded
 * from the Uri in the intent extras, down-sampled and turned upright, then shown in a zoomable
 * PhotoView under a crop overlay. Done saves the crop to cache and uploads it through a bound
 * upload service. On success, the returned URL is evicted from the image loader caches. If the
 * cached user details have no image URL yet, the account is updated through a second bound
 * service. Each service is bound on first use, and its connection callback calls the same method
 * again.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.ProfileImageUploadListener;
import com.ce.sdk.services.user.ProfileImageUploadService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;
import io.togoto.imagezoomcrop.photoview.IGetImageBounds;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity for cropping and uploading the profile image
 * 
 */
public class ImageCropActivity extends RootActivity implements View.OnClickListener, UserManagementListener {

	private static final String TAG = ImageCropActivity.class.getSimpleName() ;

	
	//-----------Extras----------------
	public static final String	EXTRA_SELECTED_IMAGE_PATH	 			= "extra_selected_image_path" ;
	public static final String	EXTRA_CROPPED_IMAGE_PATH				= "extra_cropped_image_path" ;
	public static final String	EXTRA_SELECTED_FROM_CAMERA	 			= "extra_selection_path_camera" ;
	//-----------Variables-------------
	private Uri selectedImagePath  = null ;

	/**
	 * URL returned by a successful upload; it is evicted from the loader caches, sent in the
	 * account update and written into the cached user details.
	 */
	private String imageUrl ;
	//---------------------------------------------


	//-------------Service-------------
	private ProfileImageUploadService imageUploadService ;


    /**
     * Runs after uploadImage; the progress dialog opened in uploadProfileImage stays up until one
     * of these callbacks closes it.
     */
    private ProfileImageUploadListener imageUploadListener = new ProfileImageUploadListener() {

        @Override
        public void onImageUploadSuccess(String profileImageUrl) {
            imageUrl = profileImageUrl ;
            // Removing both cached copies makes the image loader fetch the new picture rather than
            // show an old bitmap stored under the same URL.
            MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache()) ;
            DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache()) ;

            UserDetailsResponse userDetails = (UserDetailsResponse)IncentivioAplication.getIncentivioAplicationInstance().
                    getSimpleCacheManager().get("user_details_cache") ;
            // The account is updated only when cached details exist and hold no image URL. If the
            // details are missing or already have a URL, the screen finishes at once, and its
            // dialog stays open through the update branch.
            if(userDetails != null && CommonUtils.isStringEmpty(userDetails.getUserProfileImageUrl())) {
                updateUserDetails() ;
            } else {
                //Stop progress dialog
                stopProgressDialog();
                performDone() ;
            }
        }

        @Override
        public void OnImageUploadError() {
            //Stop progress dialog
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "Error in uploading profile image.");
        }
    } ;

    private ServiceConnection imageUploadConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LocalBinder binder = (LocalBinder) iBinder;
            // Once the listener is set, uploadProfileImage is called again; the service is now
            // non-null, so this time it uploads instead of binding.
            imageUploadService = (ProfileImageUploadService) binder.getService();
            if(imageUploadService != null) {
                imageUploadService.setImageUploadListener(imageUploadListener);
            }
            uploadProfileImage() ;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            imageUploadService = null ;
        }
    };

    /**
     * Checks connectivity first. If the service is not bound yet, it only starts the bind and
     * returns; the real upload happens when onServiceConnected calls back in.
     */
    private void uploadProfileImage() {
        if(CommonUtils.isConnectionAvailable(this)) {
            if(imageUploadService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_update_profile_image));
                    // Uploads the cropped copy saved on Done, not the picture that was originally
                    // selected.
                    imageUploadService.uploadImage(selectedImagePath);
                } catch (IncentivioException e) {
                    //Stop progress dialog
                    stopProgressDialog();

                    e.printStackTrace();
                    //Show generic error pop up
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent serviceIntent = new Intent(this, ProfileImageUploadService.class) ;
                // BIND_AUTO_CREATE starts the service if needed; the result arrives in
                // imageUploadConnection.
                bindService(serviceIntent, imageUploadConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private UserManagementService userManagementService ;

	private ServiceConnection userManagementServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder localBinder) {
			//-----Initialize service-------
			LocalBinder binder = (LocalBinder) localBinder;
			userManagementService = (UserManagementService) binder.getService();
			if(userManagementService != null) {
				// Registering the activity routes the update result to onUpdateUserDetailsSuccess
				// or onUpdateUserDetailsError.
				userManagementService.setUserManagementListener(ImageCropActivity.this);				
			}
			updateUserDetails() ;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			userManagementService = null ;
		}
	};

	/**
	 * Same bind-then-retry pattern as uploadProfileImage, but it sends imageUrl to the account
	 * update instead of uploading a file.
	 */
	private void updateUserDetails() {
		if(CommonUtils.isConnectionAvailable(this)) {
			if(userManagementService != null) {
				try {
					showProgressDialog(getString(R.string.prog_title_update_user_data));
					userManagementService.updateUserAccountDetailsForImageUrl(imageUrl);
				} catch (IncentivioException e) {
					//Stop progress dialog
					stopProgressDialog();

					e.printStackTrace();
					//Show generic error pop up
					CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				Intent serviceIntent = new Intent(this, UserManagementService.class) ;
				bindService(serviceIntent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
			}

		} else {
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	//--------------------------------------Core--------------------------------

    private PhotoView cropPhotoView;
    private CropOverlayView cropOverlayView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_crop);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
            setTitle(getString(R.string.accessibility_crop_image));
        }

		//------------Back & Done Button-----------
		Button doingBackButton = (Button)findViewById(R.id.content_image_crop_back_button) ;
		doingBackButton.setOnClickListener(this);

		Button doingDoneButton = (Button)findViewById(R.id.content_image_crop_done_button) ;
		doingDoneButton.setOnClickListener(this);

		CommonUtils.setTextViewStyle(getApplicationContext(), doingBackButton, TextViewUtils.TextViewTypes.BUTTON) ;
		CommonUtils.setTextViewStyle(getApplicationContext(), doingDoneButton, TextViewUtils.TextViewTypes.BUTTON) ;


        cropPhotoView = (PhotoView)findViewById(R.id.content_image_crop_photo_view);
        cropOverlayView = (CropOverlayView)findViewById(R.id.content_image_crop_overlay_view);

        // The photo view takes its limiting rectangle from the crop overlay, so panning and
        // zooming are measured against the crop frame.
        cropPhotoView.setImageBoundsListener(new IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return cropOverlayView.getImageBounds();
            }
        });

		//----------------------------Extras------------------------
		Bundle extras = getIntent().getExtras() ;
		if(extras != null) {
			if(extras.containsKey(EXTRA_SELECTED_IMAGE_PATH)) {
                // The extra is cast to Uri, so callers must put a Uri under this key. The camera
                // flag defaults to false, which changes how the orientation is read in getBitmap.
                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                        getBitmap(this, (Uri) extras.get(EXTRA_SELECTED_IMAGE_PATH), extras.getBoolean(EXTRA_SELECTED_FROM_CAMERA,false)));

                // Zoom limits come from the fit-to-crop scale: with a minimum of 0.5 the medium
                // scale is 1.0 and the maximum is 1.5. The view opens at the minimum.
                float minScale = cropPhotoView.setMinimumScaleToFit(drawable);
                cropPhotoView.setMaximumScale(minScale * 3);
                cropPhotoView.setMediumScale(minScale * 2);
                cropPhotoView.setScale(minScale);
                cropPhotoView.setImageDrawable(drawable);
			}
		}


        //Set text view layout params
        TextView moveResizeTextView = (TextView)findViewById(R.id.content_image_crop_move_resize_txt);
        CommonUtils.setTextViewStyle(getApplicationContext(), moveResizeTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moveResizeTextView.getLayoutParams();
        // Places the hint text 20 px below the crop overlay's bottom edge.
        params.setMargins(0, Math.round(Edge.BOTTOM.getCoordinate()) + 20, 0, 0);
        moveResizeTextView.setLayoutParams(params);
    }

	@Override
	protected void onDestroy() {
		try{
			// unbindService throws for a connection that was never bound, which is the case when
			// Done was not pressed. Each unbind is caught on its own so one failure does not skip
			// the other.
			unbindService(imageUploadConnection);
		} catch(Exception e) {
			Log.d(TAG, "Exception Occurred:"+e.getMessage()) ;
		}

		try{
			unbindService(userManagementServiceConnection);
		} catch(Exception e) {
			Log.d(TAG, "Exception Occurred:"+e.getMessage()) ;
		}


		super.onDestroy();
	}

    /**
     * Reads the stream twice: first for the size only, then for the pixels at the chosen sample
     * size. The decoded bitmap is then rotated by its EXIF orientation. Returns null if the file
     * cannot be opened.
     */
    public static Bitmap getBitmap(Context context, Uri imageUri, boolean isImageFromCamera) {

        //Decodes a down-sampled bitmap and applies the EXIF orientation,
        //since camera images may be stored rotated.

        Bitmap selectedImage = null;
        try {
            //Decode image size only
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();

            //New sample size will be calculated
            int sampleSize = 1;
            int maxSize = 1024 ;
            if(opt.outHeight > maxSize || opt.outWidth > maxSize) {
                // The sample size is 2 raised to the rounded log base 2 of how far the longest
                // side exceeds 1024. For a 4000x3000 image that is round(1.97)=2, so the sample
                // size is 4 and the result is 1000x750. Because of the rounding, the result can
                // stay above 1024: 2800 px gives round(1.45)=1, so 1400 px.
                double scale = Math.log((double)maxSize/(double)Math.max(opt.outHeight, opt.outWidth))/Math.log(0.5);
                scale = Math.round(scale);
                sampleSize = (int) Math.pow(2, scale);
            }

            //Current bitmap will be read with new sample size
            BitmapFactory.Options newOpt = new BitmapFactory.Options();
            newOpt.inSampleSize = sampleSize;
            inputStream = context.getContentResolver().openInputStream(imageUri);
            selectedImage = BitmapFactory.decodeStream(inputStream, null, newOpt);
            inputStream.close();

            int orientation=0;

            // Camera images always have their EXIF orientation read from the file path. Other
            // images are read only below Android N; from N on the orientation stays 0, which falls
            // to the default case, so no rotation is applied.
            if (isImageFromCamera){

                ExifInterface ei = new ExifInterface(getRealPathFromUri(context, imageUri)) ;
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);


            }
            else{
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {

                ExifInterface ei = new ExifInterface(getRealPathFromUri(context, imageUri)) ;
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                }
                else
                orientation=0;
            }

            Bitmap rotatedBitmap = null;
            // Rotated cases build a new bitmap and recycle the decoded one to free its memory;
            // normal and unknown orientations return the decoded bitmap as is.
            switch(orientation) {

                case ExifInterface.ORIENTATION_NORMAL:
                    rotatedBitmap = selectedImage;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(selectedImage, 90);
                    //free up the memory of orignal bitmap
                    selectedImage.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(selectedImage, 180);
                    selectedImage.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(selectedImage, 270);
                    selectedImage.recycle();
                    break;
                default:
                    rotatedBitmap = selectedImage;
            }

            return rotatedBitmap;

        } catch(FileNotFoundException fno) {
            Log.v(TAG, "[getBitmap:FileNotFoundException]"+fno.getMessage()) ;
            fno.printStackTrace();
        } catch(IOException io) {
            Log.v(TAG, "[getBitmap:IOException]"+io.getMessage()) ;
            io.printStackTrace();
        }

        return selectedImage;

    }

    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the rotated pixels; for 90 and 270 degrees the output swaps width and
        // height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * ExifInterface needs a file path. Non-content Uris return their path directly; content Uris
     * are resolved through the MediaStore DATA column. It falls back to the Uri path when the
     * column is missing, the cursor is empty or the value is null.
     */
    private static String getRealPathFromUri(Context context,Uri contentUri) {
        Cursor cursor = null;
        try {
            String path = contentUri.getPath();
            if (!"content".equals(contentUri.getScheme())) {
                return path;
            }

            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            }
            return path != null ? path : contentUri.getPath();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
	public void onClick(View view) {
		int clickedViewId = view.getId() ;
		
		if (clickedViewId == R.id.content_image_crop_back_button) {

            Log.d(TAG,"Next Button Clicked.");
            performBack();

		} else if(clickedViewId == R.id.content_image_crop_done_button) {

            Log.d(TAG,"Add Photo Button Clicked.");
            // Overwrites selectedImagePath with the cached crop, which uploadProfileImage then
            // sends.
            selectedImagePath = getCroppedImagePath();
            uploadProfileImage();

		}
	}

	/**
	 * Stores the new URL in the cached user details so other screens read it without refetching,
	 * then returns RESULT_OK with an empty intent.
	 */
	private void performDone() {
        UserDetailsResponse userDetails = (UserDetailsResponse)IncentivioAplication.getIncentivioAplicationInstance().
                getSimpleCacheManager().get("user_details_cache") ;
        if (userDetails != null) {
            userDetails.setUserProfileImageUrl(imageUrl);
            IncentivioAplication.getIncentivioAplicationInstance().
                    getSimpleCacheManager().put("user_details_cache", userDetails);
        }
        setResult(RESULT_OK, new Intent()) ;
		finish();
	}

	private Uri getCroppedImagePath() {
        return CommonUtils.saveImageToCache(this, cropPhotoView.getCroppedImage());
    }

	private void performBack() {
        setResult(RESULT_CANCELED, new Intent()) ;
		finish();
	}
	
	//------------------------Handle Activity Events----------------------
	
	@Override
	public void onBackPressed() {
		// No result is set here, so the caller gets RESULT_CANCELED, the same as with the back
		// button.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit goes through here, including performDone and performBack, so the back
		// transition plays on each.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
	

	//-------------------------Show Progress Dialog-------------
	private void showProgressDialog(String message) {
		showCustomProgressDialog(message);
	}

	private void stopProgressDialog() {
		closeCustomProgressDialog();
	}

	@Override
	public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse userDetailsResponse) {
		//Dismiss progress dialog
		stopProgressDialog();

		// Reached only after a successful upload and account update, so performDone always sees a
		// valid imageUrl here.
		performDone() ;
	}

	@Override
	public void onUpdateUserDetailsError(IncentivioException exception) {
		//Dismiss progress dialog
		stopProgressDialog();

		//Show error pop up
		CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription());
	}

	/**
	 * Required by UserManagementListener; this screen never requests user details, so both
	 * callbacks do nothing.
	 */
	@Override
	public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {

	}

	@Override
	public void onGetUserDetailsError(IncentivioException exception) {

	}
}
