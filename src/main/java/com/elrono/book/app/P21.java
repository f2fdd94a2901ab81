/*
 * Shows the user's profile screen: a header with a photo built from the name's initials, a
 * tappable name, and below it a swipeable list of the user's infos read from the local database.
 * onCreateView binds the header, attaches swipe-to-delete, fills the list through P21_Data and
 * then restyles the shared toolbar. Each refresh_list call replaces the adapter ADAP. Tapping the
 * photo or the camera opens an image picker. The picked image is shown, uploaded, stored locally
 * and pushed to the navigation header. Tapping the name opens a dialog, and confirmed values go to
 * P21_Data.change_name.
 */
package com.elrono.book.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpPostAsynchPhotoUpload;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class P21 extends Fragment {
    /**
     * Request code that onActivityResult checks to recognise the result of openPhotoGalerie.
     */
    static final int PICK_IMAGE_REQUEST = 201;
    FrameLayout LF_photo;
    TextView camera , name;
    LinearLayout LL_user ;
    /**
     * Built with this fragment at field initialisation. P21_List.remove_info reaches it through
     * PageList.p21.
     */
    public P21_Data p_Data = new P21_Data(this);
    /**
     * A new adapter is made on each refresh_list, so its row field starts back at 0. The toolbar
     * add action and the swipe callback always use whichever adapter is current.
     */
    public P21_List ADAP;

    private RecyclerView RVIEW;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a21, container, false);
        LL_user = (LinearLayout) view.findViewById(R.id.v21_LL_user);
        LF_photo = (FrameLayout) view.findViewById(R.id.v21_photo);
        camera = (TextView) view.findViewById(R.id.v21_camera);
        name = (TextView) view.findViewById(R.id.a21_name);
        // setHead styles and binds the four header views, so it must run only after they are found
        // above.
        setHead();

        RVIEW = (RecyclerView) view.findViewById(R.id.v21_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL , false));
        RVIEW.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
        setSwipeController();

        // Needs RVIEW already assigned, since refresh_list sets the adapter on it.
        refresh_list();
        setToolBar();
        return view;
     }

    public void refresh_list(){
        ADAP = new P21_List(p_Data.getInfoList());
        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();
    }

    public void setHead(){
        String fname , lname , mytext ;
        LL_user.setBackgroundColor(Color.parseColor(Constant.COLOR[1][1]));
        fname = DbTool.parameterRead("first_name");
        lname = DbTool.parameterRead("last_name");
        // Initials for the placeholder photo. An empty stored name adds no letter.
        mytext = Outil.firstLetter(fname) + Outil.firstLetter(lname) ;
        DisplayImage.setPhoto(LF_photo,0,mytext,16,50,0);
        camera.setText("\ud83d\udcf8");
        // The same "first last ✍︎" format is rebuilt after a confirmed edit in openChangeName, so
        // both places must change together.
        name.setText(fname + " " + lname + " ✍︎");
        name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        LF_photo.setOnClickListener(new View.OnClickListener() {public void onClick(View view) { openPhotoGalerie();}});
        camera.setOnClickListener(new View.OnClickListener() {public void onClick(View view) { openPhotoGalerie();}});
        name.setOnClickListener(new View.OnClickListener() {public void onClick(View view) { openChangeName();}});
    }

    private void openChangeName() {
        AlertDialog.Builder AD = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog becomes its host through setView.
        final View dialogView = inflater.inflate(R.layout.a21_change_name, null);

        final TextInputLayout INLO_lname = (TextInputLayout) dialogView.findViewById(R.id.a21_lname_layout);
        final TextInputLayout INLO_fname = (TextInputLayout) dialogView.findViewById(R.id.a21_fname_layout);

        final TextView title = (TextView) dialogView.findViewById(R.id.v21_c_title);
        final EditText fname = (EditText) dialogView.findViewById(R.id.a21_fname);
        final EditText lname = (EditText) dialogView.findViewById(R.id.a21_lname);

        title.setText(AppData.getLangTraduction(92));
        fname.setHint(AppData.getLangTraduction(45));
        lname.setHint(AppData.getLangTraduction(46));
        INLO_fname.setHint(AppData.getLangTraduction(45));
        INLO_lname.setHint(AppData.getLangTraduction(46));

        // Prefilled from the stored parameters. Confirming without edits lets change_name return
        // early without a request.
        fname.setText(DbTool.parameterRead("first_name"));
        lname.setText(DbTool.parameterRead("last_name"));

        title.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        title.setBackgroundColor(Color.parseColor(Constant.COLOR[1][4]));

        AD.setView(dialogView)
                .setPositiveButton(AppData.getLangTraduction(3), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The values are trimmed before comparison. The label below is redrawn
                        // from them even when change_name finds nothing changed.
                        String first_name = fname.getText().toString().trim();
                        String last_name = lname.getText().toString().trim();
                        p_Data.change_name(first_name, last_name);
                        name.setText(first_name + " " + last_name + " ✍︎");
                        name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
                    }
                })
                .setNegativeButton(AppData.getLangTraduction(7), new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        Dialog dialog = AD.create();
        dialog.show();

    }

    private void setSwipeController() {
        final SwipeLeft swipeController = getSwipeController();
        new ItemTouchHelper(swipeController).attachToRecyclerView(RVIEW);
        // The decoration's onDraw runs on every redraw of the list. It hands the canvas and
        // translation 19 to the SwipeLeft so the swiped row's button can be painted.
        RVIEW.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c , AppData.getLangTraduction(19));
            }
        });
    }

    private SwipeLeft getSwipeController() {
        return new SwipeLeft(R.drawable.ic_delete_white_24dp,new SwipeLeftButton() {
            @Override
            public void onLeftClicked(int position) {
                // Deletion goes through a server request in P21_Data.delete_info, so it is only
                // attempted online. Offline, notify(284) is shown and the list is left as it is.
                if (Outil.isOnline()){
                    ADAP.remove_info(position);
                }
                else  PageList.notify(284);
            }
        });

    }

    void setToolBar() {
        // setStatusBarColor exists only from Lollipop, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[1][3]));
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[1][0]));
        PageList.toolbar.setTitle(AppData.getLangTraduction(9));
        // The toolbar is shared across pages through PageList. Its menu is cleared, reinflated and
        // given a new listener each time this page sets it up.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        MenuItem item = PageList.toolbar.getMenu().getItem(0);
        item.setIcon(R.drawable.ic_add_white_24dp);


        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.tb_m_one_0) {
                    int nb_info ;
                    String para = DbTool.parameterRead("numbers");
                    // The cap on infos is the second comma-separated field of the "numbers"
                    // parameter. For example, "5,10" gives 10: with 10 rows the add is refused
                    // with notify(288), and with 9 it proceeds.
                    nb_info = Integer.parseInt(para.split(",")[1]) ;
                    if (ADAP.list.size() < nb_info ){
                        if (Outil.isOnline()){
                            // Sets row to -1, a value no list position takes, before opening p22
                            // from the add action rather than from a row.
                            PageList.p21.ADAP.row = -1;
                            PageList.app_open_page(1, "p22");
                        }
                        else { PageList.notify(284) ; return false; }
                    }else PageList.notify(288) ;
                }
                return true;
            }
        });
    }

    private void openPhotoGalerie(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode ,  int resultCode , Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled pick, or a result for another request code, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST ) {
                try {
                    Uri uri = data.getData();
                    InputStream istream = PageList.mainActivity.getContentResolver().openInputStream(uri);
                    // The whole image is read into memory. A read error skips the display, the
                    // upload and the local copy.
                    byte[] byteArray = getIs(istream);
                    Log.i("ELRONO-", "byteArray = " + byteArray.length);
                    Bitmap bitm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    DisplayImage.setPhotoFromGalery(LF_photo,bitm,50);
                    Log.i("ELRONO-", "bytesAvailable = " + istream.available());
                    istream.close();
                    upLoadPhoto(byteArray);
                    // Stores the same bytes locally under id 0 with the server date. The
                    // navigation header is then refreshed so it shows the new photo.
                    DbTool.photo_insert_update(0,AppData.getServerDate(),byteArray);
                    PageList.nav.setMyPhoto();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On an IOException the stream is
     * closed and the exception passed on.
     */
    public byte[] getIs(InputStream istream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buferArray = new byte[1024];
            int len;
            // Each read may fill fewer than 1024 bytes, so only len bytes are copied. The loop
            // stops at end of stream (-1).
            while ((len = istream.read(buferArray, 0, buferArray.length)) != -1) {baos.write(buferArray, 0, len); }
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            istream.close();
            throw e;
        }
        return baos.toByteArray();
    }

    public void upLoadPhoto(byte[] byteArray){
        // The upload runs asynchronously. Only a true result shows notify(286), and a failure is
        // silent.
        new HttpUploadPhoto().execute(byteArray);
    }

    class HttpUploadPhoto extends HttpPostAsynchPhotoUpload {
        protected void onPostExecute(Boolean result) {
            if (result) PageList.notify(286);
        }
    }
}
