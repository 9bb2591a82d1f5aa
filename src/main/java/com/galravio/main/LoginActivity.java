/*
 * Login screen with two pages in a ViewPager, a personal and a company login fragment. A saved
 * preference decides which page comes first, so the login type used last opens by default. Before
 * the pages are built, it records the screen size in shared static fields.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galravio.application.Resource;
import com.galravio.cloud_lgcl.R;
import com.galravio.personal.fragment.CompanyFragment;
import com.galravio.personal.fragment.PersonFragment;
import com.galravio.util.CommonUtil;

import org.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Login of the personal/company platform: the personal and the company page in a pager, the one
 * used last first.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Static so that code outside this activity can reach the pager.
     */
    public static ViewPager mVpLogin;

    private final List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * An inner class that reads the activity's fragmentList, so the list must be filled before the
     * adapter is set.
     */
    class LoginAdapter extends FragmentPagerAdapter {

        public LoginAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resource.ScreenWidth = CommonUtil.getScreenWidth(this);
        Resource.ScreenHeight = CommonUtil.getScreenHeight(this);
        // Page 0 is the one the pager shows first, which is why the order of adding matters.
        if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
            fragmentList.add(new PersonFragment());
            fragmentList.add(new CompanyFragment());
        } else {
            fragmentList.add(new CompanyFragment());
            fragmentList.add(new PersonFragment());
        }
        mVpLogin = (ViewPager) findViewById(R.id.activity_login_vp);
        // Set only once the list is complete, because the pager reads getCount when the adapter is
        // attached.
        mVpLogin.setAdapter(new LoginAdapter(getSupportFragmentManager()));
    }
}
