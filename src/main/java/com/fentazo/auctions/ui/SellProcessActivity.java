/*
 * Runs a sell-item wizard whose steps share one container: intro, an optional category step when
 * the tenant build has categories, images, details, and finally results. Steps move forward in
 * goToNextStep and backward in onBackPressed by detaching the current fragment and attaching or
 * adding a tagged one, without using the back stack. A headless SellProcessApiFragment uploads
 * images and consigns the item, then reports back through the upload and consignment callbacks.
 * mUploadCount counts uploads still running; when it reaches zero after the user has submitted
 * details (mAllowProgressUpdates), consigning starts if every image has an ID. The shared
 * mConsignmentInfo, camera path and position, and whether the progress and error overlays are
 * showing are saved in the instance bundle and read back on recreation.
 */
package com.fentazo.auctions.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.SellProcessApiFragment;
import com.fentazo.auctions.SellProcessDetailsFragment;
import com.fentazo.auctions.SellProcessFragment;
import com.fentazo.auctions.SellProcessImageReviewFragment;
import com.fentazo.auctions.SellProcessImagesBaseFragment;
import com.fentazo.auctions.SellProcessIntroFragment;
import com.fentazo.auctions.SellProcessListener;
import com.fentazo.auctions.SellProcessNotLoggedInFragment;
import com.fentazo.auctions.SellProcessResultsFragment;
import com.fentazo.auctions.SellProcessStep2Fragment;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.ProcotolException;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate.LocalConsignmentImageRecord;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Sell Process Activity
 * 
 * Two flows (phone | tablet):
 * 
 * Phone: Main fragment is replaced as user progresses through steps: 2,images,details, response review
 * 
 * Tablet: Wizard is displayed side by side instead of replacing the main activity
 * 
 * State Restore (rotation):
 * On tablets the wizard displays in tandem and is all handled by the 
 * Android framework. On phones, since navigation replaces the main fragment
 * we need to recreate it.
 * 
 * Navigation:
 * 
 * Back Press / Back selection in drawer causes the following:
 * If intro, exit
 * If fragments are on the back stack, navigate back up the stack
 */
public class SellProcessActivity extends MenuDrawerActivity implements 
    SellProcessListener,
    SellProcessApiFragment.SellProcessApiCallbacks,
    SellProcessImageReviewFragment.Callbacks,
    View.OnClickListener, 
    UserStateFragment.Listener {
    
    /**
     * Request code for the camera intent; onActivityResult reacts to no other code.
     */
    private static final int REQUEST_CAMERA = 100;
    
    public static final String TAG = SellProcessActivity.class.getSimpleName();
    
	/**
	 * Saved-state keys are prefixed with the class name so they stay distinct from keys the
	 * superclass writes into the same bundle.
	 */
	private static final String EXTRA_CONSIGNMENT_INFO = TAG + ".consignmentInfo";
	private static final String EXTRA_CAMERA_TEMP_PATH = TAG + ".tempPath";
	private static final String EXTRA_CAMERA_IMAGE_POSITION = TAG + ".imagePosition";
	private static final String EXTRA_IN_PROGRESS = TAG + ".inProgress";
	private static final String EXTRA_HAS_ERROR = TAG + ".hasError";
	
	// data that is bundled
	private int mImagePosition = -1;
	/**
	 * Absolute path of the empty file handed to the camera, set in startCameraIntent and read in
	 * onActivityResult; it is saved because this activity can be recreated while the camera app is
	 * in front.
	 */
	private String mTempImagePath;
	/**
	 * Shared wizard state passed to every step fragment; it holds the local images and the server
	 * image IDs that uploads fill in.
	 */
	private ConsignmentRecordWrapper mConsignmentInfo;
	
	// api fragment
	private SellProcessApiFragment mSellProcessApiFragment;
	
	// user initiated progress bar
	private View mProgressViewGroup;
	/**
	 * Error overlay with a retry button; while it is not GONE, a back press only hides it.
	 */
	private View mErrorViewGroup;
	private ProgressBar mProgressBar;
	private TextView mProgressLabel;
	private TextView mErrorLabel;
	/**
	 * Incremented in onUploadStarted and decremented on finish or error; at zero or below,
	 * progress stops and consigning may begin.
	 */
	private int mUploadCount;
	
	/**
	 * Main-thread handler; onPause clears everything queued on it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Turned on only when the user submits the details step; until then upload callbacks neither
	 * show the overlay nor start consigning.
	 */
	private boolean mAllowProgressUpdates = false;
	
	// user details
	private UserStateFragment mUserStateFragment;
	/**
	 * May stay null until UserStateFragment delivers a record through onUserRecordUpdate.
	 */
	private CustomerDetailRecord mUserDetails;
	
	/**
	 * Restores the shared state, picks the first screen by device type and registration, makes
	 * sure each headless fragment exists exactly once, and binds the overlay views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // must go first
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setToolbarProgressBarVisibility(false);
		
		setTitle(R.string.menudrawer_sell_item);
		// The camera fields and wizard data come back from the bundle; the overlay flags are
		// applied later in onRestoreInstanceState, once the views are bound.
		if(savedInstanceState!=null) {
			mConsignmentInfo = savedInstanceState.getParcelable(EXTRA_CONSIGNMENT_INFO);
			mTempImagePath = savedInstanceState.getString(EXTRA_CAMERA_TEMP_PATH);
			mImagePosition = savedInstanceState.getInt(EXTRA_CAMERA_IMAGE_POSITION);
		}
		// A fresh wrapper is created on first launch, or when the bundle had none.
		if(mConsignmentInfo==null) {
			mConsignmentInfo = new ConsignmentRecordWrapper();
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		boolean isRegistered = AuthController.getInstance().isRegistered();
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment);
		
		// Tablets build the screen only when the container is empty; an unregistered user gets the
		// not-logged-in prompt as a dialog tagged "dialogNotLoggedIn", and the dialog is dismissed
		// once registered.
		if(isTablet && fragment==null) { // first time on screen. this is the only time for tablets
			fragment = SellProcessIntroFragment.createInstance(mConsignmentInfo);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment, fragment);
			ft.commit();
			DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("dialogNotLoggedIn"); 
			if(!isRegistered && dialogFragment==null) {
				new SellProcessNotLoggedInFragment().show(fm, "dialogNotLoggedIn");
			} else if(isRegistered && dialogFragment!=null) {
				dialogFragment.dismiss();
			}
		} else if(!isTablet) { // phones & orientation states 
		    if(fragment != null) {
		        // some fragment is being displayed primarily the not-logged in screen need to be updated.
        		if(isRegistered && fragment instanceof SellProcessNotLoggedInFragment) { // only time we may have to update this
        			fragment = SellProcessIntroFragment.createInstance(mConsignmentInfo);
                    FragmentTransaction ft = fm.beginTransaction(); 
    				ft.replace(R.id.fragment, fragment);
    				ft.commit();
        		}
		    }  else {
        		if(isRegistered) {
        			fragment = SellProcessIntroFragment.createInstance(mConsignmentInfo);
        		} else {
        			fragment = new SellProcessNotLoggedInFragment();
        		}
        		FragmentTransaction ft = fm.beginTransaction();
        		// add rather than replace, because this branch runs only when the container holds
        		// nothing.
        		ft.add(R.id.fragment, fragment);
        		ft.commit();
        	}
		}
		
		// initialize api fragment
		mSellProcessApiFragment = (SellProcessApiFragment) fm.findFragmentByTag(SellProcessApiFragment.TAG);
		// Looking the headless fragment up by tag first keeps recreation from adding a second
		// instance beside the one that is already reporting uploads.
		if(mSellProcessApiFragment==null) {
			mSellProcessApiFragment = SellProcessApiFragment.createInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(mSellProcessApiFragment, SellProcessApiFragment.TAG);
			ft.commit();
		}
		
		// user record
		mUserStateFragment = (UserStateFragment) fm.findFragmentByTag(UserStateFragment.TAG);
        if(mUserStateFragment==null) {
            mUserStateFragment = new UserStateFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mUserStateFragment, UserStateFragment.TAG);
            ft.commit();
        }
        // Can be null while the record loads; createFragmentInstance asks for a refresh before
        // building the details step.
        mUserDetails = mUserStateFragment.getRecord();
		
		// bind views
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressLabel = (TextView) findViewById(R.id.lblProgress);
		mProgressViewGroup = findViewById(R.id.containerProgress);
		mErrorViewGroup = findViewById(R.id.containerError);
		mErrorLabel = (TextView) findViewById(R.id.lblError);
		
		// The retry button is routed to onClick, which chooses between consigning and
		// re-uploading.
		View retryView = findViewById(R.id.btnRetry);
		retryView.setOnClickListener(this);
	}
	
	@Override
    protected int getContentView() {
        return R.layout.activity_sellprocess;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.CONSIGN;
    }
	
	/**
	 * A photo is stored only when the result is OK and both the temp path and the slot are known;
	 * other results are ignored. The file goes into slot mImagePosition, the images screen is
	 * refreshed if visible, and its upload starts at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				if (mTempImagePath != null && mImagePosition >= 0) {
					mConsignmentInfo.putImage(mImagePosition,new File(mTempImagePath));
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
					if(fragment instanceof SellProcessImagesBaseFragment) {
						((SellProcessImagesBaseFragment) fragment).setPhotos(mConsignmentInfo.getImages());
					}
					// start uploading the image
					mSellProcessApiFragment.uploadImage(new File(mTempImagePath));
				}
			}
		}
	}
	
	
	/**
	 * Inside the wizard the drawer indicator is off, so Home acts as back; when the indicator is
	 * on, Home falls through to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
            // back to the last step
            case android.R.id.home:
                if(!isActionBarDrawerIndicatorEnabled()) {
                    onBackPressed();
                    return true;                    
                }
                break;
        }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handles a login that happened while this activity was hidden: the tablet dialog is
	 * dismissed, or the inline not-logged-in screen is detached and a tagged intro is added in its
	 * place.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        
        boolean isRegistered = AuthController.getInstance().isRegistered();
        if(isRegistered) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragment); 
            DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("dialogNotLoggedIn"); 
            if(dialogFragment!=null) {
                dialogFragment.dismiss();
            } else {
                if (fragment instanceof SellProcessNotLoggedInFragment) {
                    FragmentTransaction ft = fm.beginTransaction(); 
                    ft.detach(fragment);
                    fragment = createFragmentInstance(SellProcessIntroFragment.TAG, mConsignmentInfo);
                    ft.add(R.id.fragment, fragment, SellProcessIntroFragment.TAG);
                    ft.commit();
                }
            }
        }
	}
	
	/**
	 * A null token removes every pending callback and message on the handler.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // The class loader is set so the parcelable wrapper can be read back from the bundle.
	    outState.setClassLoader(SellProcessActivity.class.getClassLoader());
		outState.putString(EXTRA_CAMERA_TEMP_PATH, mTempImagePath);
		outState.putInt(EXTRA_CAMERA_IMAGE_POSITION, mImagePosition);
		outState.putParcelable(EXTRA_CONSIGNMENT_INFO, mConsignmentInfo);
		// Any visibility other than GONE, INVISIBLE included, is saved as showing.
		outState.putBoolean(EXTRA_IN_PROGRESS, mProgressViewGroup.getVisibility()!=View.GONE);
		outState.putBoolean(EXTRA_HAS_ERROR, mErrorViewGroup.getVisibility()!=View.GONE);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Runs after onCreate has bound the overlay views, so both view groups are non-null here.
	    super.onRestoreInstanceState(savedInstanceState);
	    if(savedInstanceState!=null) {
            Boolean shouldBeVisible = savedInstanceState.getBoolean(EXTRA_IN_PROGRESS, false);
            if(shouldBeVisible) {
                mProgressViewGroup.setVisibility(View.VISIBLE);
            }
            shouldBeVisible = savedInstanceState.getBoolean(EXTRA_HAS_ERROR, false);
            if(shouldBeVisible) {
                mErrorViewGroup.setVisibility(View.VISIBLE);
            }
	    }
	}
	
	/**
	 * Back press is challenging because this activity uses 
	 * fragment back stack in only certain occasions, in all other situations,
	 * using the fragment manager as our back state manager.
	 * 
	 * Back press is handled by detecting the current fragment
	 * and attaching the appropriate fragment.
	 */
	@Override
	public void onBackPressed() {
	    // Order matters: an error overlay is dismissed first, a showing progress overlay swallows
	    // back while the server works, a non-empty back stack is left to the framework, and only
	    // then is the previous step worked out by hand.
	    if(mErrorViewGroup.getVisibility()!=View.GONE) {
	        mErrorViewGroup.setVisibility(View.GONE);
	    } else if(mProgressViewGroup.getVisibility()!=View.GONE) {
	        // ignore this, the user is waiting on network response from server
	    } else {
    	    FragmentManager fm = getSupportFragmentManager();
    	    int backstackCount = fm.getBackStackEntryCount();
    	    if(backstackCount>0) {
    	        // someone is managing this fragment for us. let it go
                super.onBackPressed();
    	    } else {
    	        boolean buildHasCategories = TenantBuildRules.getInstance().hasCategories();
    	        String savedFragmentTag = null;
    	        Fragment curFragment = fm.findFragmentById(R.id.fragment);
    	        // From the intro step the default behaviour finishes the activity.
    	        if(curFragment instanceof SellProcessIntroFragment) {
    	            super.onBackPressed(); // exit app cleanly by letting the activity manager decide it.
    	        } else {
    	            // Backward mapping mirrors goToNextStep: step 2 goes to intro, images goes to
    	            // step 2 with categories and to intro without, details goes to images; any
    	            // other screen leaves the tag null.
    	            if(curFragment instanceof SellProcessStep2Fragment) {
    	                savedFragmentTag = SellProcessIntroFragment.TAG;
    	            }  else if(curFragment instanceof SellProcessImagesBaseFragment) {
    	                if(buildHasCategories) {
    	                    savedFragmentTag = SellProcessStep2Fragment.TAG;
    	                } else {
    	                    savedFragmentTag = SellProcessIntroFragment.TAG;
    	                }
    	            } else if(curFragment instanceof SellProcessDetailsFragment) {
    	                savedFragmentTag = SellProcessImagesBaseFragment.TAG;
    	            } 

    	            if(savedFragmentTag!=null) {
    	                // A previously detached instance is found by its tag and reattached with
    	                // the shared wrapper; otherwise a new one is created for that tag.
    	                SellProcessFragment fragment = (SellProcessFragment) fm.findFragmentByTag(savedFragmentTag);
                        FragmentTransaction ft = fm.beginTransaction(); 
                        ft.detach(curFragment);
                        if(fragment!=null) {
                            fragment.setConsignmentRecord(mConsignmentInfo);
                            ft.attach(fragment);
                        } else {
                            SellProcessFragment newFragment = (SellProcessFragment) createFragmentInstance(savedFragmentTag, mConsignmentInfo);
                            ft.add(R.id.fragment, newFragment);
                        }
                        ft.commit();
    	            
                        // show drawer indicator in these situations
                        setMenuDrawerEnabled(savedFragmentTag.equals(SellProcessIntroFragment.TAG));    	         
    	            } else { // last option: we don't know what's going on, bail!
    	                // Screens with no mapped previous step, such as results or the
    	                // not-logged-in screen, fall back to the default back behaviour.
    	                super.onBackPressed();
    	            }
    	        }
    	    }
	    }
	}
	
	@Override
	public void onClick(View view) {
	    // Retry consigns directly when every image has an ID; otherwise it re-uploads only the
	    // records whose imageID is still null, which is what onUploadError leaves behind. Other
	    // views go on to the superclass handler.
	    switch(view.getId()) {
            case R.id.btnRetry:
                if(areImagesUploaded()) {
                    mSellProcessApiFragment.consignItem(mConsignmentInfo.getConsignmentRecord());
                } else { // retry uploading the images
                    for(LocalConsignmentImageRecord record : mConsignmentInfo.images()) {
                        if(record.imageID==null) {
                            // the image upload failed. try again.
                            Log.i(TAG, "retrying image file : " + record.file );
                            mSellProcessApiFragment.uploadImage(record.file);
                        }
                    }
                }
                break;
        }
	    super.onClick(view);
	}

	/**
     * Continue logic for each fragment in the wizard. 
     */
	@Override
	public void goToNextStep() {
	    boolean buildHasCategories = TenantBuildRules.getInstance().hasCategories();
	    // The drawer stays off for every step after the intro; onBackPressed turns it back on on
	    // return.
	    setMenuDrawerEnabled(false); // user in sell item wizard. no drawer should be visible.
	    
	    FragmentManager fm = getSupportFragmentManager();
        Fragment curFragment = fm.findFragmentById(R.id.fragment);
	    if(curFragment instanceof SellProcessIntroFragment && buildHasCategories) {
	    	SellProcessStep2Fragment fragment = (SellProcessStep2Fragment) fm.findFragmentByTag(SellProcessStep2Fragment.TAG);
	    	FragmentTransaction ft = fm.beginTransaction();
	    	if(curFragment!=null) {
	    		ft.detach(curFragment);
	    	}
	    	if(fragment==null) {
	    		SellProcessStep2Fragment newStep2Fragment = (SellProcessStep2Fragment) createFragmentInstance(SellProcessStep2Fragment.TAG, mConsignmentInfo);
	    		ft.add(R.id.fragment, newStep2Fragment, SellProcessStep2Fragment.TAG);
	    	} else {
	    		// A reused fragment gets the shared wrapper before it is reattached, so it
	    		// reflects changes made on other steps.
	    		fragment.setConsignmentRecord(mConsignmentInfo);
	    		ft.attach(fragment);
	    	}
	    	ft.commit();
	    } else if (curFragment instanceof SellProcessStep2Fragment || 
	            (curFragment instanceof SellProcessIntroFragment && !buildHasCategories)) {
	    	SellProcessImagesBaseFragment fragment = (SellProcessImagesBaseFragment) fm.findFragmentByTag(SellProcessImagesBaseFragment.TAG);
	    	FragmentTransaction ft = fm.beginTransaction();
	    	ft.detach(curFragment);
	    	if(fragment==null) {
	    		fragment = (SellProcessImagesBaseFragment) createFragmentInstance(SellProcessImagesBaseFragment.TAG, mConsignmentInfo);
	    		ft.add(R.id.fragment, fragment, SellProcessImagesBaseFragment.TAG);
	    	} else {
	    		fragment.setConsignmentRecord(mConsignmentInfo);
	    		ft.attach(fragment);
	    	}
	    	ft.commit();
	    } else if (curFragment instanceof SellProcessImagesBaseFragment) {
	        // With zero images the user stays on the images step and sees an alert.
	        if(mConsignmentInfo.numOfImages() > 0) {
		    	SellProcessDetailsFragment fragment = (SellProcessDetailsFragment) fm.findFragmentByTag(SellProcessDetailsFragment.TAG);
		    	FragmentTransaction ft = fm.beginTransaction();
		    	ft.detach(curFragment);
		    	if(fragment==null) {
		    		fragment = (SellProcessDetailsFragment) createFragmentInstance(SellProcessDetailsFragment.TAG, mConsignmentInfo);
                    ft.add(R.id.fragment, fragment, SellProcessDetailsFragment.TAG);
		    	} else {
		    		fragment.setConsignmentRecord(mConsignmentInfo);
                    ft.attach(fragment);
		    	}
		    	ft.commit();
	        } else {
	            // at least one image is required
	            new AlertDialog.Builder(this)
                .setTitle(R.string.error_title_unknown)
                .setMessage(getString(R.string.sellprocess_error_missing_pictures))
                .setNeutralButton(R.string.btnOK, null)
                .show();
	        }
        } else if (curFragment instanceof SellProcessDetailsFragment) { 
            SellProcessDetailsFragment fragment = (SellProcessDetailsFragment) curFragment;
            if(fragment.validate()) {
                // The API fragment's status picks the action. With 0, consigning starts now if
                // every image has an ID; otherwise the error overlay with retry is shown. With 1
                // or 2 the overlay is shown. With -1 every local image without an ID is sent
                // again. Each of these branches turns on mAllowProgressUpdates, so a later
                // onUploadFinished that brings the count to zero consigns by itself.
                int uploadStatus = mSellProcessApiFragment.getStatus();
                Log.i(TAG, "uplaodStatus=" + uploadStatus);
                if(uploadStatus == 0) {
                    // user is done editing item description
                    mAllowProgressUpdates= true;
                    if(areImagesUploaded()) {
                        // images are uploaded, start consigning the item
                        mSellProcessApiFragment.consignItem(mConsignmentInfo.getConsignmentRecord());
                    } else {
                        // if image url is missing waiting for the user to click retry
                        showErrorMessage(R.string.sellprocess_error_image_upload);
                        // Returning here skips startProgressBar below, which would hide the error
                        // overlay just shown.
                        return;
                    }
                } else if(uploadStatus == 1) {
                    mProgressLabel.setText(R.string.sellprocess_uploading_images);
                    mAllowProgressUpdates= true;
                    startProgressBar();
                } else if (uploadStatus == 2) {
                  mProgressLabel.setText(R.string.sellprocess_processing);
                  mAllowProgressUpdates= true;
                  startProgressBar();  
                } else if (uploadStatus == -1) {
                    mAllowProgressUpdates= true;
                    // one of the upload failed, retry
                    List<File> failedImages = mConsignmentInfo.getLocalImagesWithoutImageIds();
                    if (failedImages != null && failedImages.size() > 0) {
                        for(File f : failedImages) {
                            Log.i(TAG, "Re-uploading image : " + f);
                            mSellProcessApiFragment.uploadImage(f);    
                        }
                    }
                }
                
                // data uploading displays indeterminant spinner
                if(mAllowProgressUpdates) {
                    startProgressBar();
                }                
            }
        }
	}
	
	@Override
	public void takePhoto(int picturePosition) {
		// The slot is remembered so onActivityResult knows where the captured file belongs; it
		// also survives recreation through the bundle.
		mImagePosition  = picturePosition;
		startCameraIntent();
	}

	@Override
	public void reviewPhoto(int picturePosition, int srcLeftPos, int srcTopPos, int srcWidth, int srcHeight) {
		// The record is looked up by slot and its local file is opened in a review dialog tagged
		// "dialog", started from the given source bounds.
		LocalConsignmentImageRecord imageRecord = mConsignmentInfo.getImage(picturePosition);
		File imageFile = imageRecord.file; 
		SellProcessImageReviewFragment fragment = SellProcessImageReviewFragment.createInstance(imageFile.getAbsolutePath(), srcLeftPos, srcTopPos, srcWidth, srcHeight);
		FragmentManager fm = getSupportFragmentManager();
		fragment.show(fm, "dialog");
	}

	@Override
	public void deletePhoto(String photoPath) {
		File imageFile = new File(photoPath);
		LocalConsignmentImageRecord imageRecord = mConsignmentInfo.getImage(imageFile);
		if(imageRecord!=null) {
			mConsignmentInfo.removeImage(imageRecord);
			Log.i(TAG, "deletePhoto() : removed image from meta data, deleting image. " + imageRecord.file);	
			
			// delete the image
			mSellProcessApiFragment.deleteImage(imageRecord.file);
			
			// refresh the view
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
			if(fragment instanceof SellProcessImagesBaseFragment) {
				((SellProcessImagesBaseFragment) fragment).setPhotos(mConsignmentInfo.getImages());
			}
		} else {
			Log.w(TAG, "deletePhoto() : Ignored. Image already gone.");
		}
	}
	
	/**
	 * Update consignment info
	 */
	@Override
	public void onConsignmentRecordUpdate(ConsignmentRecord record) {
		if(record!=null) {
			mConsignmentInfo.syncConsignmentRecord(record);
		}
	}
	
	/**
	 * Creates an empty file in the camera cache directory and passes its file URI as the capture
	 * output. mTempImagePath is set only after the file exists, so a failure leaves the previous
	 * path. With no cache directory, or an IOException, the user sees an alert and no camera
	 * starts.
	 */
	@SuppressLint("NewApi")
    private void startCameraIntent() {
        File directory = Utils.getCameraCacheDir(this);
        File imagePath = null;
        if (directory != null) {
            // The timestamp keeps names distinct between shots, for example
            // camera1500000000000.jpg.
            imagePath = new File(directory, "camera" + System.currentTimeMillis() +  ".jpg");
        } else {
            CroutonWrapper.showAlert(this, "Sorry, we're unable to launch the Camera!");
        }
        
        if (imagePath != null) {
            try {
                imagePath.createNewFile();
                // ownerOnly=false makes the file writable by everyone, so the separate camera app
                // can write the picture into it.
                imagePath.setWritable(true, false);
                mTempImagePath = imagePath.getAbsolutePath();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } catch (IOException e) {
                Log.e(TAG, "Unable to prepare image for Camera intent:" + e.getMessage());
                CroutonWrapper.showAlert(SellProcessActivity.this, "Sorry, we're unable to launch the Camera!");
            }            
        }
    }
	
	///////////////////////////////////////
    //
    //          Loading Display
    //
    ///////////////////////////////////////
    private void startProgressBar() {
        setToolbarProgressBarVisibility(true);
        if(mAllowProgressUpdates) {
            mErrorViewGroup.setVisibility(View.GONE);
            mProgressViewGroup.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressLabel.setVisibility(View.VISIBLE);
            mProgressLabel.setText(getString(R.string.sellprocess_processing));
        }
    }
    
    /**
     * Hides the toolbar spinner and the progress overlay only; an error overlay that is showing is
     * left alone.
     */
    private void stopProgressBar() {
        setToolbarProgressBarVisibility(false);
        mProgressBar.setVisibility(View.GONE);
        mProgressLabel.setVisibility(View.GONE);
        mProgressViewGroup.setVisibility(View.GONE);
    }
    
    
	/////////////////////////////////////
    //
    //        Handling Uploads
    //
    ////////////////////////////////////

    @Override
    public void onUploadStarted(File imageFile) {
        Log.d(TAG, "onUploadStarted():" + imageFile);
        startProgressBar();
        mUploadCount++;
    }

    @Override
    public void onUploadProgressUpdate(File imageFile, long bytesTransferred, long fileSize) {
        Log.i(TAG, "imageFile : " + imageFile + " bytesTransferred/max = " + bytesTransferred + " / " + fileSize);        
    }

    @Override
    public void onUploadFinished(File imageFile, String imageId) {
        Log.d(TAG, "onUploadFished():" + imageFile + " |" + imageId);
        mUploadCount--;
        
        LocalConsignmentImageRecord imageRecord = mConsignmentInfo.getImage(imageFile);
        if(imageRecord!=null) {
            imageRecord.imageID = imageId;
        } else {
            Log.i(TAG, "onUploadFinished : dropping image id as the image no longer exists. " + imageFile);
        }
        
        if(mUploadCount <= 0) {
            stopProgressBar();
            if(mAllowProgressUpdates && areImagesUploaded()) {
                mSellProcessApiFragment.consignItem(mConsignmentInfo.getConsignmentRecord());
            }
        } 
    }

    @Override
    public void onUploadError(File imageFile, Exception error) {
        Log.e(TAG, "onUploadError() : " + imageFile + " error= " + error);
        mUploadCount--;
        if(mUploadCount <= 0) {
            stopProgressBar();
            if(mAllowProgressUpdates) {
                LocalConsignmentImageRecord imageRecord = mConsignmentInfo.getImage(imageFile);
                if(imageRecord==null) {
                    Log.i(TAG, "Dropping error on the floor. Image no longer exists : " + imageFile);
                    // the image may have been deleted while it was uploading
                    if(areImagesUploaded()) {
                        mSellProcessApiFragment.consignItem(mConsignmentInfo.getConsignmentRecord());
                    }
                } else {
                    showErrorMessage(R.string.sellprocess_error_image_upload);
                }
            }
        } 
    }
    
    /**
     * Helper method to limit boilerplate
     */
    private Fragment createFragmentInstance(String fragmentTag, ConsignmentRecordWrapper record) {
        Fragment fragment = null;
        if(SellProcessIntroFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessIntroFragment.createInstance(record);
        } else if (SellProcessStep2Fragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessStep2Fragment.createInstance(record);
        } else if (SellProcessImagesBaseFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessImagesBaseFragment.createInstance(record);
        } else if (SellProcessDetailsFragment.TAG.equals(fragmentTag)) {
            // the auto-populated information on the details step may not be ready.
            // attempt to retrieve the latest
            if(mUserDetails == null) { 
                // The refresh result arrives later through onUserRecordUpdate, which pushes it
                // into the details step; this instance is built with whatever mUserDetails holds
                // now, possibly null.
                mUserStateFragment.refresh();
            }
            fragment = SellProcessDetailsFragment.createInstance(record, mUserDetails);
        } else if(SellProcessResultsFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessResultsFragment.newInstance(mConsignmentInfo);
        } else {
            Log.w(TAG, "Unknown fragmentTag: " + fragmentTag);
        }
        return fragment;
    }
    
    /**
     * Both overloads swap the progress overlay for the error overlay, so a back press or retry is
     * handled as an error state; this one takes ready text.
     */
    private void showErrorMessage(String msg) {
        mProgressViewGroup.setVisibility(View.GONE);
        mErrorViewGroup.setVisibility(View.VISIBLE);
        mErrorLabel.setText(msg);
    }
    
    /**
     * Same swap as above, taking a string resource instead.
     */
    private void showErrorMessage(int stringResource) {
        mProgressViewGroup.setVisibility(View.GONE);
        mErrorViewGroup.setVisibility(View.VISIBLE);
        mErrorLabel.setText(stringResource);
    }

    
    /////////////////////////////////////
    //
    //        Handling Consignment
    //
    ////////////////////////////////////
    @Override
    public void onConsignmentError(Exception error) {
        Log.d(TAG, "onConsignmentError()=" + error);
        
        ClientErrorWrapper errorWrapper = new ClientErrorWrapper(getResources(), error);
        if(error instanceof ProcotolException) { // these are generally terminal, display with an alert dialog
            new AlertDialog.Builder(this)
                .setTitle(R.string.error_title_unknown)
                .setMessage(errorWrapper.getUserErrorMessage())
                .setNeutralButton(R.string.btnOK, null)
                .show();            
        } else { // user can re-try, give that option
            showErrorMessage(errorWrapper.getUserErrorMessage());
        }
        stopProgressBar();
    }

    @Override
    public void onConsignmentSuccess() {
        Log.d(TAG, "onConsignmentSuccess()");
        
        if(mConsignmentInfo != null) {
            int numOfImages = mConsignmentInfo.numOfImages();
            String description = mConsignmentInfo.getDescription();
            int descriptionLength = (description != null) ? description.length() : -1;
            AnalyticsUtils.getInstance().trackConsignment(numOfImages, descriptionLength);
        }
        
        mProgressViewGroup.setVisibility(View.GONE);
        mErrorViewGroup.setVisibility(View.GONE);
        stopProgressBar();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SellProcessResultsFragment fragment = SellProcessResultsFragment.newInstance(mConsignmentInfo);
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }
    
    /**
     * Delegates to the wrapper; used before every consign to require a server ID on each image.
     */
    private boolean areImagesUploaded() {
        return mConsignmentInfo.areImagesUploaded();
    }

    /////////////////////////////////////
    //
    //            User Data
    //
    ////////////////////////////////////
    @Override
    public void onUserRecordUpdate(CustomerDetailRecord record) {
        mUserDetails = record;
        SellProcessFragment fragment = (SellProcessFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if(fragment instanceof SellProcessDetailsFragment) {
            Log.i(TAG, "updating details fragment with user information");
            ((SellProcessDetailsFragment)fragment).setUserDetails(record);
        }
    }

    @Override
    public void onUserRecordError(Throwable error) {
        // while the user may not know that they are not logged in they will eventually get stuck on the images or details page
        Log.e(TAG, "Failed to retrieve user information : " + error);
    }
}
