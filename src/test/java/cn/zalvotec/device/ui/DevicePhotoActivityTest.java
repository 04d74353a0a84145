package cn.zalvotec.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalvotec.device.DeviceTestBase;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.PhotoUploadAdapter;
import cn.zalvotec.device.data.romote.DevicePhotoRequest;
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

/** J15: a picked photo is uploaded to the gallery, and deleting it in the preview removes it. */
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

        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        out.close();
        ImageItem picked = new ImageItem();
        picked.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(picked);
        row(grid, 0).performClick();
        ListView choices = (ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent pick = assertOpened(screen, ImageGridActivity.class.getName());
        shadowOf(screen).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        waitFor("the uploaded photo from the server", new Condition() {
            @Override
            public boolean holds() {
                return adapter.getImages().size() == 1 && adapter.getImages().get(0).PicId > 0;
            }
        });

        row(grid, 0).performClick();
        Intent preview = assertOpened(screen, ImagePreviewDelActivity.class.getName());
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview).setup().get();
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) del.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        bar.getChildAt(2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1005, shadowOf(del).getResultCode());

        shadowOf(screen).receiveResult(preview, 1005, shadowOf(del).getResultIntent());
        waitFor("the delete answer", new Condition() {
            @Override
            public boolean holds() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        DevicePhotoRequest request = new DevicePhotoRequest();
        request.addParams("terid", "10001");
        assertTrue(request.request().blockingFirst().isEmpty());
        assertEquals(1, adapter.getItemCount());
    }
}
