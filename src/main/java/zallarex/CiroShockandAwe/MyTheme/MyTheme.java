/*
 * Activity that lists saved color themes and returns one color list to its caller. Themes are read
 * from the file at FileTool.MyThemePath, where entries are separated by '#' and fields by '&'; the
 * first field is the title and the rest are colors as numbers. The colors passed in the extra
 * "colorgroub" are matched against the themes to highlight one, and ClickColorgroup holds the list
 * to return; tapping a row changes it. Leaving by the back button or the back key sends that list
 * back with result code 1. Adding or editing starts AddTheme with request 4, and both a result of
 * 1 and a deletion reload the file and match the selection again.
 */
package zallarex.CiroShockandAwe.MyTheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class MyTheme extends Activity implements View.OnClickListener
{
    myaplication mainapp=myaplication.getInstance();

    private ListView lv_themelist=null;
    private ImageButton iv_mythemeback=null;
    private ImageButton iv_mythemenewadd=null;

    private List<ThemeInfo> mThemeData;

    private MyThemeListAdapter mMyThemeListAdapter;
    /**
     * Raw file text from the last read; the Edit action splits it again to get the entry for the
     * tapped row.
     */
    String AlreadyData="";

    /**
     * Colors passed in by the caller, kept so every reload can find which theme, if any, matches
     * them.
     */
    int[] Bundlecolorgroub;
    /**
     * Index of the matching theme, or -1 when none matches.
     */
    int CurentSelected=0;

    /**
     * Colors handed back by QuitOut.
     */
    List<Integer> ClickColorgroup = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //目的是隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_mytheme);


        iv_mythemeback = (ImageButton) findViewById(R.id.iv_mythemeback);
        iv_mythemenewadd = (ImageButton) findViewById(R.id.iv_mythemenewadd);
        lv_themelist = (ListView) findViewById(R.id.lv_themelist);

        iv_mythemeback.setOnClickListener(this);
        iv_mythemenewadd.setOnClickListener(this);

        // Themes must be loaded before the adapter is built around mThemeData and before the
        // incoming colors are matched against them.
        InitThemeInfo();
        InitThemeList();

        Bundle mb = getIntent().getExtras();
        Bundlecolorgroub = mb.getIntArray("colorgroub");
        CurentSelected=GetCurentPosition(Bundlecolorgroub);
        CurentClickColorGroub(CurentSelected);

        mMyThemeListAdapter.SetSelected(CurentSelected);
        mMyThemeListAdapter.notifyDataSetChanged();

    }

    void CurentClickColorGroub(int i) {
        // With no matching theme, the caller's colors are copied in, so leaving without tapping a
        // row returns them as they came.
        if (i<0) {
            ClickColorgroup.clear();
            for (int j = 0; j < Bundlecolorgroub.length; j++) {
                ClickColorgroup.add(Bundlecolorgroub[j]);
            }
        }
        else {
            // Otherwise the matching theme's own list becomes the result.
            ClickColorgroup =mThemeData.get(i).getColorGroup();

        }

    }

    /**
     * Returns the index of the first theme whose colors equal the array in length and order, or
     * -1; a null array matches nothing, and so does an empty one, because the inner loop that
     * would return never runs.
     */
    int GetCurentPosition(int[] colors) {
        if (colors!=null) {
            for (int i = 0; i < mThemeData.size(); i++) {
                if (colors.length == mThemeData.get(i).getColorGroup().size()) {
                    for (int j = 0; j < colors.length; j++) {
                        if (colors[j] != mThemeData.get(i).getColorGroup().get(j)) {
                            break;
                        }
                        // Reaching the last element without a break means every color matched.
                        if (j==colors.length-1) {
                            return  i;
                        }
                    }
                }

            }
        }

        return -1;
    }

    private void InitThemeInfo() {

        // A fresh list is made on each call, so a reload replaces the themes instead of appending;
        // the adapter must then get the new list through refresh.
        mThemeData = new ArrayList<>();
        mThemeData.clear();

        String path=FileTool.MyThemePath(MyTheme.this);
        // The file is read only when FileTool.FileExists(path) returns true.
        if (FileTool.FileExists(path)){
            try {
                AlreadyData=FileTool.DataReadString(path);
                String datas[]=AlreadyData.split("#");
                for (int i=0;i<datas.length;i++) {
                    String[] infos=datas[i].split("&");
                    // An entry with only a title, or an empty piece from the split, has no colors
                    // and is skipped.
                    if (infos.length<=1){continue;}
                    ThemeInfo themeinfo=new ThemeInfo();
                    themeinfo.setTitle(infos[0]);
                    List<Integer> backgroubint=new ArrayList<>();
                    for (int h=1;h<infos.length;h++) {
                        // Parsed as long and then cast, so colors written as unsigned 32-bit
                        // numbers above Integer.MAX_VALUE still become the matching int color.
                        long j=Long.parseLong(infos[h]);
                        backgroubint.add((int)j);
                    }
                    themeinfo.setColorGroup(backgroubint);
                    mThemeData.add(themeinfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void InitThemeList() {



        mMyThemeListAdapter = new MyThemeListAdapter(this, mThemeData, R.layout.activity_mytheme_item);

        lv_themelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id)
            {

                // Tapping a row only highlights it and makes its colors the result; nothing is
                // returned until QuitOut.
                mMyThemeListAdapter.SetSelected(position);
                mMyThemeListAdapter.notifyDataSetChanged();

                ThemeInfo info = mThemeData.get(position);
                ClickColorgroup=info.getColorGroup();

            }
        });

        lv_themelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, final int position, long id) {

                // A long press opens the Edit/ReMove menu at 40% of the screen width, without
                // dimming the background.
                MyThemePopDialog mMyThemePopDialog=new MyThemePopDialog(MyTheme.this);
                mMyThemePopDialog.setCanceledOnTouchOutside(true);//out
                mMyThemePopDialog.show();
                WindowManager.LayoutParams lp = mMyThemePopDialog.getWindow().getAttributes();
                lp.width=(int)(mainapp.getScreenwidth()*0.4);
                lp.dimAmount=0.0f;
                mMyThemePopDialog.getWindow().setAttributes(lp);

                //调用接口
                mMyThemePopDialog.SetOnSelectItemBackListenteradvanced(new MyThemePopDialog.OnSelectItemBackListenter() {//接口函数
                    @Override
                    public void OnSelectItemBack(int s) {
                        if (s==0) {//Edit
                            Intent intent_addtheme=new Intent(MyTheme.this, AddTheme.class);
                            // Passes the raw '#'-separated entry at this row, and its index, so
                            // AddTheme can edit it in place.
                            String themeinfo=AlreadyData.split("#")[position];
                            intent_addtheme.putExtra("keystr", themeinfo);
                            intent_addtheme.putExtra("position", position);
                            startActivityForResult(intent_addtheme, 4);
                        }
                        if (s==1) {
                            Delete(position);
                        }

                    }
                });


                return true;
            }
        });


        lv_themelist.setAdapter(mMyThemeListAdapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result of 1 from the AddTheme request causes a reload; any other result leaves
        // the list as it was.
        if (requestCode==4 && resultCode==1) {
            //刷新
            InitThemeInfo();
            CurentSelected=GetCurentPosition(Bundlecolorgroub);
            CurentClickColorGroub(CurentSelected);
            // The adapter is given the new list object, since InitThemeInfo replaced mThemeData.
            mMyThemeListAdapter.refresh(mThemeData,CurentSelected);
            mMyThemeListAdapter.notifyDataSetChanged();

        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_mythemeback) {
            QuitOut();
        }
        else if (v.getId() == R.id.iv_mythemenewadd) {
            //调用颜色编辑功能部分
            Intent intent_addtheme=new Intent(MyTheme.this, AddTheme.class);
            // An empty entry and position -1 ask AddTheme for a new theme rather than an edit.
            intent_addtheme.putExtra("keystr", "");
            intent_addtheme.putExtra("position", -1);
            startActivityForResult(intent_addtheme, 4);
        }
    }




    @Override
    public void onBackPressed() {
        QuitOut();
    }

    void Delete(int position){


        // Rereads the file instead of relying on AlreadyData, then rewrites it without the entry
        // at position, joining the rest with '#'.
        String path=FileTool.MyThemePath(MyTheme.this);
            try {
                AlreadyData=FileTool.DataReadString(path);
                String datas[]=AlreadyData.split("#");

                String retstr="";
                for (int i=0;i<datas.length;i++) {
                    if (i!=position){
                        // The first kept entry starts the string, so no leading '#' is written;
                        // with entries a#b#c and position 1, the result is a#c.
                        if (retstr.equals("")){
                            retstr=datas[i];
                        }
                        else{
                            retstr=retstr+"#"+datas[i];
                        }
                    }

                }
                FileTool.DataWriteString_overwrite(path,retstr);

                //刷新
                InitThemeInfo();
                // After the reload, the incoming colors are matched again, since a deletion can
                // shift or remove the highlighted theme.
                CurentSelected=GetCurentPosition(Bundlecolorgroub);
                CurentClickColorGroub(CurentSelected);
                mMyThemeListAdapter.refresh(mThemeData,CurentSelected);
                mMyThemeListAdapter.notifyDataSetChanged();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }


    void QuitOut()
    {
        //跳回结果
        Intent intent = new Intent();
        // Copies the chosen list into an int array for the result extra "ThemeBackResult".
        int[] newcolor=new int[ClickColorgroup.size()];
        for (int i = 0; i < ClickColorgroup.size(); i++) {
            newcolor[i]=ClickColorgroup.get(i);
        }
        intent.putExtra("ThemeBackResult", newcolor);
        // Result code 1 is sent on every exit, the back key included.
        setResult(1, intent);
        finish();

    }

}
