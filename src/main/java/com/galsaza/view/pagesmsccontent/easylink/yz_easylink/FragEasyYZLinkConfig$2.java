package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

// Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
//            FragEasyYZLinkConfig

class FragEasyYZLinkConfig$2
    implements Runnable
{

    FragEasyYZLinkConfig owner;
    String password;
    String ssid;

    @Override
    public void run()
    {
        // Hands ssid and password to the device-status page. On any failure, the app falls back to
        // the music content, but only while an activity is attached.
        try
        {
            FragEasyYZLinkDeviceStatus nextFragment = new FragEasyYZLinkDeviceStatus();
            nextFragment.setSsid(ssid);
            nextFragment.setPassword(password);
            ((LinkDeviceAddActivity)owner.getActivity()).replaceFragment(nextFragment, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (owner.getActivity() != null)
            {
                ((LinkDeviceAddActivity)owner.getActivity()).openMusicContent();
            }
        }
    }
}
