/*
 * Lists the radio stations stored in one local album folder, and lets the user play one or save it
 * as a preset. onCreate creates the AlbumInfoAction that reads the folder, initView binds the
 * views of the base class's cview, and onActivityCreated fills the list through refreshList.
 * refreshList hands over to createAdapter, which reloads the folder, switches the empty label on
 * or off, and wires the preset button of each row to presetCurrentStation. A tapped row pushes the
 * whole stored list to the play queue. A fragment-hide message received in update rebuilds the
 * list through handler.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.TuneInMyStationAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * TuneIn展示用户存储的电台
 */
public class FragTabRadioTuneMyStation extends FragTabTuneInBase implements IInitView {
	View header;
	ListView listView = null;
	Button backButton ,moreButton ;
	TextView title, emptyLabel = null;
	/**
	 * Created in onCreate, so onCreate has to run before createAdapter reads stations through it.
	 */
	AlbumInfoAction albumInfoAction = null;
	/**
	 * Set by the preset-button listener just before presetCurrentStation reads it.
	 */
	private AlbumInfo currentAlbum = null;
	/**
	 * update posts refreshList through this handler instead of calling it in place.
	 */
	Handler handler = new Handler();
	private Resources resources = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumInfoAction = new AlbumInfoAction();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_tunein_mystation;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		header = cview.findViewById(R.id.vheader);
		emptyLabel =  (TextView) cview.findViewById(R.id.id_lable_empty);
		listView = (ListView) cview.findViewById(R.id.vlist);
		
		title = (TextView)cview.findViewById(R.id.vtitle);
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		
		moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        
    	title.setText(SkinResourcesUtils.resolveString("tunein_My_Station").toUpperCase());
    	emptyLabel.setText(SkinResourcesUtils.resolveString("tunein_No_stations"));
	    emptyLabel.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContentView(true);
		refreshList();
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragTabRadioTunePageSearchMain frag = new FragTabRadioTunePageSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				
				// The search page is added first, then this fragment is detached from the same
				// activity.
				FragTabUtils.detachFragment(getActivity(), FragTabRadioTuneMyStation.this);
			}

		});
		
		backButton.setOnClickListener(new View.OnClickListener(){
		
			
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(getActivity());
			}
		
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// No header offset is applied here, so arg2 indexes the adapter's album list
				// directly.
				TuneInMyStationAdapter adapter = (TuneInMyStationAdapter) listView.getAdapter();
				List<AlbumInfo> albums = adapter.getAlbums();
				// The title is read from the adapter's own list, before updateAlbumUrls returns
				// the list that is queued.
				final String title=albums .get(arg2).title;
				List<AlbumInfo> albums2 = MusicUpdateHelper.updateAlbumUrls(albums);
				
				SourceItemBase sb=new SourceItemBase() ;
				sb.name=title;
				sb.source = "TuneIn" ;
				sb.searchUrl="" ;
				sb.loaded = true;
				// The whole stored list is queued, with the tapped row as start index: tapping the
				// third row queues every station and starts at index 2.
				MusicPushHelper.pushPlayQueue(sb, albums2, arg2, new Object[0]);
				
				withWaiting3sShowing();
				setPlayStatus();
			}
		});
	}

	/**
	 * 加载已存储的电台列表并创建适配器
	 */
	private TuneInMyStationAdapter createAdapter() {
		// The folder key is passed as given; the returned list must be non-null, since its size is
		// read right away.
		List<AlbumInfo> list = albumInfoAction.getAlbumsInFolder("@TuneInStation5_@_2_@_0Default");
		if (list.size() == 0) {
			emptyLabel.setText(SkinResourcesUtils.resolveString("tunein_No_stations"));
        	emptyLabel.setVisibility(View.VISIBLE);
		} else {
			emptyLabel.setVisibility(View.GONE);
		}
		TuneInMyStationAdapter adapter = new TuneInMyStationAdapter(getActivity());
		adapter.setAlbums(list);		
		// The adapter is set here, and refreshList sets the same returned object again.
		listView.setAdapter(adapter);
		
		adapter.setOnPresetBtnClickListener(new TuneInMyStationAdapter.OnPresetBtnClickListener() {
			
			@Override
			public void onPresetClick(int position, List<AlbumInfo> albumInfos) {				
				// position indexes the list the adapter passes back, which is the list given to
				// setAlbums.
				currentAlbum = albumInfos.get(position);
				presetCurrentStation();
			}
		});
		return adapter;
	}

	private void presetCurrentStation() {
		// info and currentAlbum are the same object, so the TuneIn fields set below end up in the
		// XML built from info.
		AlbumInfo info = currentAlbum;
		currentAlbum.creator = "TuneIn";
		currentAlbum.artist = currentAlbum.creator;
		currentAlbum.playUri = currentAlbum.playUri;
		currentAlbum.sourceType = "TuneIn";

		String source = "TuneIn";
		String xml = XmlAlbumInfo.createMetadata(info, true);
		PresetModeItem radio = new PresetModeItem();
		radio.activity = getActivity();
		radio.view = cview;
		radio.createdAt = 0;
		radio.subtitle = "";
		radio.name = currentAlbum.title;
		radio.position = 0;
		radio.type = 0;
		// The preset item reuses its fields: source holds the art URI, stationId holds "TuneIn",
		// subtitle is set again to the escaped play URI, and extra is set again to the metadata
		// XML.
		radio.source = currentAlbum.albumArtUri;
		radio.extra = null;
		radio.songId = XmlUtilPlayQueue.escapeXml(currentAlbum.title);
		radio.stationId = source;
		radio.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(currentAlbum.playUri);
		radio.extra = xml;
		radio.enabled = true;
		doPresetRadios(radio);
		
	}

    @Override
    public void initUtils() {
        updateEmptyTextColor();
    }

    private void updateEmptyTextColor() {
        if (AppConfig.useSkinTextColor) {
        	emptyLabel.setTextColor(GlobalUIConfig.contentTextColor);
        } else {
        	emptyLabel.setTextColor(GlobalUIConfig.contentTextColor);
        }
    }

	/**
	 * The null check makes a call before initView do nothing.
	 */
	public void refreshList() {
		if (listView != null) {
			listView.setAdapter(createAdapter());
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgObject=(MessageMenuObject) data;
			// Only fragment-hide messages reload the list, which runs through handler.
			if (msgObject.getType()==MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
		}else if(data instanceof SkinInstaller.SkinMessageObject){
			updateThemeWisound();
		}
	}

	@Override
	public void updateThemeWisound() {

	}

}
