/*
 * Shows the saved stickers as a grid of three cells per row and lets the user select one to edit
 * or delete, or add a new one through a photo picker. The grid is built only after the first
 * layout pass, because row and check-mark heights come from the root layout's height. A cell tap
 * stores the chosen file's index in shared fields, which the edit and delete buttons read. Any
 * path that changes the sticker set restarts this screen so the grid is rebuilt from disk: a
 * delete, a return through the `recargar` flag in `onResume`, or a picker result.
 */
package com.torsario.cut.paste;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lling.photopicker.Application;
import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Galeria_stickers extends Activity {



    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before `setContentView`, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.galeria_stickers);

        // `inicializar` must run first, because the listeners attached in `funcionalidad` use the
        // views it looks up.
        inicializar();
        funcionalidad();
        funcionalidadUI();
    }


    LinearLayout ll_stickers;
    LinearLayout main;
    /**
     * Holds only the cells actually built, so its positions skip files without "sticker_" and do
     * not line up with `stickerPaths`.
     */
    ArrayList<FrameLayout> stickers;

    View borrar;
    View add_sticker;
    ImageView edit_sticker;

    /**
     * Absolute paths of every file in the sticker directory, sorted by name. `indice_seleccionado`
     * and each cell listener's index refer to positions in this list.
     */
    ArrayList<String> stickerPaths;

    FrameLayout seleccionado;
    /**
     * -1 means no selection, and both the delete and edit buttons return early on it.
     */
    int indice_seleccionado=-1;

    View check_seleccionado;

    public void inicializar(){

        VariablesGlobales.desdeDondeCreoSticker="Galeria_stickers";
        ll_stickers=(LinearLayout)findViewById(R.id.ll_stickers);
        main=(LinearLayout)findViewById(R.id.main);

        borrar=findViewById(R.id.papelera);
        add_sticker=findViewById(R.id.add_sticker);
        edit_sticker=(ImageView)findViewById(R.id.edit_sticker);
    }

    public void funcionalidad(){

        borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(indice_seleccionado<0)return;
                borrarSeleccionado();

            }
        });

        add_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes `onResume` restart this screen when the user comes back, so a newly
                // created sticker shows up.
                recargar=true;
                VariablesGlobales.esNuevoSticker=1;

                Application.setContext( Galeria_stickers.this);
                System.gc();
                Intent salto = new Intent(Galeria_stickers.this, PhotoPickerActivity.class);
                salto.putExtra("is_show_camera",true);
                salto.putExtra("select_mode", 0);
                // `max_num` 1 matches `onActivityResult`, which reads only the first entry of the
                // returned list.
                salto.putExtra("max_num",1);

                // This request code must equal the one checked in `onActivityResult`, or the
                // picked photo is ignored.
                startActivityForResult(salto, 4321);

            }
        });

        edit_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(indice_seleccionado<0)return;
                Intent i = new Intent(Galeria_stickers.this, Paso1_Rotar.class);
                //ESTA AKI PAQ EN EL ONRESUME SEPAMOS QUE TENEMOS QUE RECARGAR
                recargar=true;
                // The selected file's path is sent under the same "Uri" key that
                // `onActivityResult` uses for picked photos.
                String path=stickerPaths.get(indice_seleccionado);
                VariablesGlobales.desdeDondeCreoSticker="Galeria_stickers";
                i.putExtra("Uri", path);
                startActivity(i);
            }
        });

    }

    public void funcionalidadUI(){
        main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Removing the listener makes the grid load only once. Without it, every
                        // later layout pass would append another full copy of the rows.
                        main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Splash.c.mostrarBanner((FrameLayout) findViewById(R.id.banner),"1");
                        cargarStickers();
                    }
                });
    }


    public void borrarSeleccionado() {

         // The file is deleted only after the positive button is pressed. "No" just closes the
         // dialog and keeps the selection.
         new AlertDialog.Builder(this)

                .setTitle(getString(R.string.remove_question))

                .setMessage(getString(R.string.are_you_sure))

                .setIcon(android.R.drawable.ic_dialog_alert)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {



                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Splash.c.mostrarInterstitial("1");
                        String path=stickerPaths.get(indice_seleccionado);
                        File file = new File(path);
                        // On success the screen restarts itself to rebuild the grid. On failure
                        // only a toast appears and the selection stays.
                        if( file.delete() ){
                            Intent salto = new Intent(Galeria_stickers.this, Galeria_stickers.class);
                            startActivity(salto);
                            finish();
                        }
                        else  {
                            Toast.makeText(Galeria_stickers.this, getString(R.string.failed), Toast.LENGTH_LONG).show();
                        }






                    }

                })

                .setNegativeButton(android.R.string.no, null).show();


    }

    public void cargarStickers(){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // `getDir` returns a directory private to the app, which is where saved stickers are
        // listed from.
        File directory = cw.getDir("MyStickers", Context.MODE_PRIVATE);
        if (!directory .exists()) {
            directory .mkdir();
        }
        File[] listFile =directory.listFiles();
        try{
        // Sorting by name keeps the grid order, and so every index, the same across reloads.
        Arrays.sort(listFile, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        }catch(Exception e){
            System.out.print(e);
        }

        stickerPaths= new ArrayList<String>();
       // If the directory can't be listed, no grid is built and the buttons keep their layout
       // visibility.
       if (listFile != null){
		   for (int i = 0; i < listFile.length; i++)
		   {
			   stickerPaths.add(listFile[i].getAbsolutePath());
		   }

			       
        stickers=new ArrayList<FrameLayout>();
        LinearLayout layout=new LinearLayout(this);
        int k=0;
        for(int i=0; i<stickerPaths.size(); i++){

            // Non-matching files are skipped, but `i` still indexes `stickerPaths`. That lets the
            // listener's index point at the right file.
            if(!stickerPaths.get(i).contains("sticker_")) continue;
            // `k` counts the cells placed so far. A new row starts at k = 0, 3, 6, so the 4th
            // sticker opens the second row.
            if(k%3==0){
                layout=new LinearLayout(this);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, main.getHeight()/5));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                ll_stickers.addView(layout);
            }

            try{
                k++;
                ImageView img=new ImageView(this);
                ImageView check=new ImageView(this);
                FrameLayout fl=new FrameLayout(this);
                // Zero width with weight 1 splits the row into equal thirds.
                fl.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LayoutParams.MATCH_PARENT,1));

                FrameLayout.LayoutParams layoutParam=new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                int tam=getResources().getDimensionPixelOffset(R.dimen.tam6);
                layoutParam.setMargins(tam, tam, tam, tam);
                img.setLayoutParams(layoutParam);
                layoutParam=new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, main.getHeight()/20);
                layoutParam.setMargins(tam, tam, tam, tam);

                check.setLayoutParams(layoutParam);
                check.setImageResource(R.drawable.ok);
                check.setScaleType(ImageView.ScaleType.FIT_END);
                check.setVisibility(View.GONE);

                BitmapFactory.Options options = new BitmapFactory.Options();

                Bitmap bmp = BitmapFactory.decodeFile(stickerPaths.get(i),options);
                // Thumbnails are scaled to 200 px wide and keep their aspect ratio, e.g. 400×300
                // becomes 200×150.
                bmp = Bitmap.createScaledBitmap(bmp, 200, (int)(bmp.getHeight()/(float)bmp.getWidth()*200), false);
                img.setImageBitmap(bmp);

                fl.addView(img);
                fl.addView(check);
                layout.addView(fl);

                stickers.add(fl);
                // The listener gets the `stickerPaths` index `i`, not the cell count `k`.
                fl.setOnClickListener(new OnStickerClickListener(check, i));
            }catch(Exception e){}
        }
        // This checks how many files the directory holds, not how many cells were shown.
        if(stickerPaths.size()>0)
        {
            findViewById(R.id.edit_sticker).setVisibility(View.VISIBLE);
            findViewById(R.id.papelera).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.edit_sticker).setVisibility(View.INVISIBLE);
            findViewById(R.id.papelera).setVisibility(View.INVISIBLE);

        }
            // fill the last row with empty cells
            if(k%3==1){
                // Spacers keep the cells in a short last row at one third width. With k = 4, 4 % 3
                // = 1, so two empty views are added. With k = 5, one is added.
                View v=new View(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT,1));
                layout.addView(v);

                v=new View(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT,1));
                layout.addView(v);
            }
            if(k%3==2){
                View v=new View(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT,1));
                layout.addView(v);
            }
       }

    }

    /**
     * There is one listener per cell. It remembers that cell's check-mark view and file index.
     */
    class OnStickerClickListener implements View.OnClickListener{

        View check;
        int indice;
        /**
         * A per-cell flag. Together with the index check it lets a second tap on the selected cell
         * clear the selection.
         */
        boolean sticker_seleccionado;
        public OnStickerClickListener(View v, int i){
            check=v;
            indice=i;
        }

        @Override
        public void onClick(View v) {

            if(indice_seleccionado==indice
                    &&sticker_seleccionado){

                limpiarSeleccionado();
                sticker_seleccionado=false;

                //ahorramos memoria
                indice_seleccionado=-1;
                seleccionado=null;
                check_seleccionado=null;
                return;
            }


            // Clears the highlight of the previous cell before this one is marked, so at most one
            // cell looks selected.
            limpiarSeleccionado();

            sticker_seleccionado=true;
            v.setBackgroundColor(0xfffdff83);
            v.setAlpha(.6f);
            seleccionado=(FrameLayout)v;
            check_seleccionado=check;
            check_seleccionado.setVisibility(View.VISIBLE);

            indice_seleccionado=indice;

        }

    }

    /**
     * Resets only how the cell looks. The fields are cleared by the caller when it needs to.
     */
    public void limpiarSeleccionado(){
        if(seleccionado!=null){
            seleccionado.setBackgroundColor(Color.TRANSPARENT);
            seleccionado.setAlpha(1f);
        }

        if(check_seleccionado!=null)
            check_seleccionado.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Back always returns to the splash screen and closes this one, instead of following the
        // normal back stack.
        Splash.c.mostrarInterstitial("1");
       startActivity( new Intent(Galeria_stickers.this, Splash.class));
        finish();
    }
    /**
     * Set before the user leaves for the picker or the editor, so the screen comes back rebuilt.
     */
    boolean recargar=false;
    @Override
    public void onResume() {
        super.onResume();
        // Restarts this screen and closes the current one, so the grid is loaded again from disk.
        if(recargar)
        {
            Intent i = new Intent(this, Galeria_stickers.class);
            startActivity(i);
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

             // A cancelled picker or any other request code is ignored.
             if (requestCode == 4321 && resultCode == RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
            Intent i = new Intent(this, Paso1_Rotar.class);

            // Only the first picked path is used, which matches `max_num` 1.
            String path=photos.get(0);
            // The picker's "MODE" flag is passed on to the editor, and defaults to false.
            i.putExtra("MODE", data.getBooleanExtra("MODE",false));
            i.putExtra("Uri", path);
            startActivity(i);

            finish();
        }
    }
}
