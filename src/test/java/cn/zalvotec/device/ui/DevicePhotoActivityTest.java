/*
 * Runs the photo gallery for terid 10001 as user01 through an upload and a delete. Two temporary
 * files are returned as the image picker's result, and the test waits until the adapter lists two
 * photos that both have server ids. It then opens the delete preview on the first photo and
 * confirms. Its result is passed back to the gallery through parceled copies of the intents. A
 * separate DevicePhotoRequest then checks that the server keeps only the second photo, while the
 * adapter reports two items.
 */
package cn.zalvotec.device.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalvotec.device.DeviceTestBase;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.PhotoUploadAdapter;
import cn.zalvotec.device.data.romote.DevicePhotoRequest;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.ui.ImagePreviewDelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Two picked photos are uploaded to the gallery; deleting one in the preview leaves the other on the server. */
@RunWith(RobolectricTestRunner.class)
public class DevicePhotoActivityTest extends DeviceTestBase {

    @Test
    public void photoIsUploadedAndDeleted() throws Exception {
        user01();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePhotoActivity.class)
                .putExtra("terid", "10001");
        final DevicePhotoActivity screen = Robolectric.buildActivity(DevicePhotoActivity.class, intent).setup().get();
        final RecyclerView grid = screen.findViewById(R.id.recyclerView);
        final PhotoUploadAdapter adapter = (PhotoUploadAdapter) grid.getAdapter();
        waitForRows(grid, 1);

        ArrayList<ImageItem> items = new ArrayList<>();
        // Each file is four bytes, and the last byte is i, so the two uploads differ in content.
        for (int i = 0; i < 2; i++) {
            File photo = File.createTempFile("photo", ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) i});
            out.close();
            ImageItem picked = new ImageItem();
            picked.path = photo.getPath();
            items.add(picked);
        }
        // The tapped cell opens a dialog whose choice list is the first child of the first child
        // of its content view. Item 1 of that list must start ImageGridActivity.
        row(grid, 0).performClick();
        ListView choices = (ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent pick = assertOpened(screen, ImageGridActivity.class.getName());
        // Returns the two picked items to the gallery with result code 1004 under
        // extra_result_items.
        shadowOf(screen).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        waitFor("the uploaded photos from the server", new Condition() {
            @Override
            public boolean holds() {
                List<DevicePhotoModel> shown = adapter.getImages();
                // Both ids above 0 mean the server answered each upload, not merely that the local
                // paths are listed.
                return shown.size() == 2 && shown.get(0).PicId > 0 && shown.get(1).PicId > 0;
            }
        });
        // The second photo's id is the one expected to survive deleting the first.
        int kept = adapter.getImages().get(1).PicId;

        row(grid, 0).performClick();
        Intent preview = assertOpened(screen, ImagePreviewDelActivity.class.getName());
        // The preview gets a parceled copy, so it holds copies of the extras as on a device.
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, parceled(preview)).setup().get();
        // The control at index 2 of the preview's top bar raises the delete confirmation.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) del.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        bar.getChildAt(2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the preview sets result code 1005 before it is read.
        idle();
        assertEquals(1005, shadowOf(del).getResultCode());

        shadowOf(screen).receiveResult(preview, 1005, parceled(shadowOf(del).getResultIntent()));
        waitFor("the delete answer", new Condition() {
            @Override
            public boolean holds() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A fresh request asks the server directly; blockingFirst waits for its first emission,
        // independent of the gallery's state.
        DevicePhotoRequest request = new DevicePhotoRequest();
        request.addParams("terid", "10001");
        List<DevicePhotoModel> left = request.request().blockingFirst();
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).PicId);
        assertEquals(2, adapter.getItemCount());
    }

    /** As Android hands intents between screens: the extras are copies. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading and recycled after the copy is made.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
