/*
 * Walks the sell flow reached from the drawer's Sell entry: the intro, the photo grid, details
 * prefilled from the user's record, and the results. It then checks the consignment the test
 * server kept. A content provider registered under the media store authority records the files
 * targeted by the app's camera intent, so takePhoto can write a JPEG into the right file before
 * returning the camera result. step and next read the current fragment after idling, and describe
 * fills in the details and submits. Other tests cover a photo deleted on review, an empty photo
 * the server refuses, and the signed-out path through sign-in and back.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.SellProcessDetailsFragment;
import com.fentazo.auctions.SellProcessGenericImagesFragment;
import com.fentazo.auctions.SellProcessIntroFragment;
import com.fentazo.auctions.SellProcessNotLoggedInFragment;
import com.fentazo.auctions.SellProcessResultsFragment;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sell an item from the drawer's Sell: photos taken with the camera app, details prefilled from the user's
 * record, each photo uploaded and the item consigned; checked on what the stand-in server kept.
 */
public class SellItemTest extends StubServerTest {

    /**
     * The device's media store: the app targets SDK 23, so Android scans the camera intent's output file into it and
     * hands the camera app a content URI of that file.
     */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Files are kept in the order they were scanned; a file's content URI id is its index plus
         * one, so this list is the only map from a URI back to its file.
         */
        private final List<File> mFiles = new ArrayList<File>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if (method.equals("scan_file")) {
                mFiles.add(new File(arg));
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mFiles.size()));
            }
            return out;
        }

        /** The file a content URI of the store stands for. */
        File file(Uri uri) {
            // Reverses the ids handed out by call, so id 1 maps to index 0; an id that was never
            // issued throws IndexOutOfBoundsException.
            return mFiles.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public boolean onCreate() {
            // Reports a successful creation; the other operations below do nothing and return null
            // or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private DeviceMediaStore mediaStore;

    @Before
    public void installTheMediaStore() {
        // The provider is created and registered before each test, so every test starts with an
        // empty file list.
        mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aSignedInUserConsignsAnItemWithItsPhotosAndGoesHome() throws Exception {
        SellProcessActivity sell = follow(drawer(signedInHome(), R.id.lblSell));
        assertTrue(step(sell) instanceof SellProcessIntroFragment);
        tap(sell, R.id.btnNext); // this build has no consignment categories: on to the photos
        assertTrue(step(sell) instanceof SellProcessGenericImagesFragment);
        // A width of 16 gives a 16×12 JPEG, and its bytes are kept to compare with the size the
        // server records.
        byte[] photo = takePhoto(sell, 0, 16);

        SellProcessDetailsFragment details = (SellProcessDetailsFragment) next(sell);
        // The phone number is filled in only after the user's record loads, so it is polled
        // instead of read once.
        assertTrue(waitFor(() -> text(details.getView(), R.id.txtPhoneNumber).equals("207-555-0100"))); // the user's record
        assertTrue(text(details.getView(), R.id.lblEmail).contains("jane@example.com"));
        // Counting the stored consignments first means this test's item is the one at index
        // before, whatever the server already held.
        int before = server.consignments().size();
        describe(sell, "A Victorian oak writing desk");
        assertTrue(waitFor(() -> step(sell) instanceof SellProcessResultsFragment));

        List<JsonObject> consignments = server.consignments();
        assertEquals(before + 1, consignments.size());
        JsonObject item = consignments.get(before);
        assertEquals("501", item.get("customer_id").getAsString());
        assertEquals("A Victorian oak writing desk", item.get("description").getAsString());
        // Width typed as 80 and height as 75.5 are stored as strings with two decimals, 80.00 and
        // 75.50.
        assertEquals("80.00", item.get("cf_dimension_width").getAsString());
        assertEquals("75.50", item.get("cf_dimension_height").getAsString());
        assertEquals("40.00", item.get("cf_dimension_depth").getAsString());
        assertEquals("207-555-0100", item.get("phone_number").getAsString());
        JsonArray images = item.getAsJsonArray("images");
        assertEquals(1, images.size());
        // The upload's name must be camera, then one or more digits, then .jpg.
        assertTrue(images.get(0).getAsJsonObject().get("file_name").getAsString().matches("camera\\d+\\.jpg"));
        assertEquals(photo.length, images.get(0).getAsJsonObject().get("size").getAsInt());
        assertEquals("A Victorian oak writing desk", text(sell, R.id.txtDescription));

        tap(sell, R.id.btnFinish);
        assertEquals(HomeActivity.class.getName(), shadowOf(sell).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoDeletedOnReviewIsNotSent() throws Exception {
        SellProcessActivity sell = follow(drawer(signedInHome(), R.id.lblSell));
        tap(sell, R.id.btnNext);
        takePhoto(sell, 0, 16);
        // These are the bytes of the second photo, in slot 1, and they are the only ones the
        // server should receive.
        byte[] kept = takePhoto(sell, 1, 64);
        GridView grid = (GridView) sell.findViewById(R.id.gridImages);
        // A slot that already holds a photo opens a review dialog, tagged dialog, instead of the
        // camera.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        DialogFragment review = (DialogFragment) sell.getSupportFragmentManager().findFragmentByTag("dialog");
        review.getView().findViewById(R.id.btnDelete).performClick();
        idle();

        next(sell);
        int before = server.consignments().size();
        describe(sell, "A pair of brass candlesticks");
        assertTrue(waitFor(() -> step(sell) instanceof SellProcessResultsFragment));
        JsonArray images = server.consignments().get(before).getAsJsonArray("images");
        assertEquals(1, images.size());
        // After slot 0 is deleted, the single uploaded image has the byte size of the second
        // photo.
        assertEquals(kept.length, images.get(0).getAsJsonObject().get("size").getAsInt());
    }

    @Test
    public void aPhotoTheServerRefusesShowsTheUploadErrorAndNothingIsConsigned() throws Exception {
        SellProcessActivity sell = follow(drawer(signedInHome(), R.id.lblSell));
        tap(sell, R.id.btnNext);
        GridView grid = (GridView) sell.findViewById(R.id.gridImages);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // the camera app hands back OK without having saved a photo: an empty file
        shadowOf(sell).receiveResult(shadowOf(sell).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();

        next(sell);
        int before = server.consignments().size();
        describe(sell, "A brass telescope");
        View error = sell.findViewById(R.id.containerError);
        // The error container becomes visible only after the upload fails, so its visibility is
        // polled.
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(sell.getString(R.string.sellprocess_error_image_upload), text(sell, R.id.lblError));
        // An unchanged count shows that no consignment was posted once the image upload failed.
        assertEquals(before, server.consignments().size());
    }

    @Test
    public void signedOutTheSellScreenLeadsToSignInAndBack() {
        SellProcessActivity sell = follow(drawer(startHome(), R.id.lblSell));
        // Kept in a local so the sell screen's lifecycle can still be driven after the sign-in
        // screen has been followed.
        ActivityController<?> sellScreen = controller;
        assertTrue(step(sell) instanceof SellProcessNotLoggedInFragment);
        tap(sell, R.id.btnLogin);
        // Pausing and stopping the sell screen mirrors it going to the background while the
        // sign-in screen is in front.
        sellScreen.pause().stop();
        AuthActivity auth = signIn(follow(shadowOf(sell).getNextStartedActivity()), "jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
        idle();
        assertTrue(auth.isFinishing());

        // Restarting and resuming brings the sell screen back; now signed in, it must show the
        // intro step instead of the not-logged-in one.
        sellScreen.restart().resume();
        idle();
        assertTrue(step(sell) instanceof SellProcessIntroFragment);
    }

    private HomeActivity signedInHome() {
        AuthActivity auth = signIn(follow(drawer(startHome(), R.id.lblLogin)), "jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
        idle();
        return follow(shadowOf(auth).getNextStartedActivity());
    }

    private static Fragment step(SellProcessActivity sell) {
        // Idling first commits pending fragment transactions, so the container holds the current
        // step.
        idle();
        return sell.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static Fragment next(SellProcessActivity sell) {
        tap(sell, R.id.btnNext);
        return step(sell);
    }

    /** Taps the photo slot; the camera app writes a photo this wide where the app asked and hands back OK. */
    private byte[] takePhoto(SellProcessActivity sell, int slot, int width) throws Exception {
        GridView grid = (GridView) sell.findViewById(R.id.gridImages);
        // The slot index serves as both position and id of the clicked grid item.
        grid.performItemClick(grid.getChildAt(slot), slot, slot);
        Intent camera = shadowOf(sell).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT holds the content URI the provider handed out, and mediaStore.file resolves
        // it to the file the photo must be written to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The height is three quarters of the width with integer division: 16 gives 12 and 64
        // gives 48.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (OutputStream out = new FileOutputStream(mediaStore.file(output))) {
            out.write(jpeg.toByteArray());
        }
        // The result carries no data, so the app has to read the photo from the file it asked for.
        shadowOf(sell).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return jpeg.toByteArray();
    }

    /** Fills in the details step and taps Next. */
    private static void describe(SellProcessActivity sell, String description) {
        type(sell, R.id.txtDescription, description);
        // Typed without trailing zeros; the server record is expected to hold them with two
        // decimals, as in 75.5 becoming 75.50.
        type(sell, R.id.txtDimensionWidth, "80");
        type(sell, R.id.txtDimensionHeight, "75.5");
        type(sell, R.id.txtDimensionDepth, "40");
        tap(sell, R.id.btnNext);
    }
}
