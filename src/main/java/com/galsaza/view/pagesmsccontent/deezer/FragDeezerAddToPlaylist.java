/*
 * Shows the playlists a Deezer entry can be added to, and runs the add or create request the user
 * picks. On resume the fragment requests the target entry's summary URL. loadPlaylists then puts
 * the options of the response's first track into SelectPlaylistAdapter and replaces targetEntry
 * with that response. A tapped option becomes a request to the summary plus "?p=" and the option
 * id. Ids containing "new" open a name dialog whose confirm sends the summary plus "?name=", while
 * other ids add directly. Each request listener resends on error up to three times before calling
 * requestDeezerUserInfo.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.Option;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgInput;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.net.URLEncoder;
import java.util.List;

public class FragDeezerAddToPlaylist extends FragDeezerBase{
	View header;
	private TextView title;
	private Button backButton;
	private Button moreButton;
	
	private DeezerEntry targetEntry = null;
	
	SelectPlaylistAdapter playlistAdapter = null;
	
	/**
	 * Null is ignored, so an earlier target stays. Call this before onResume, since loading starts
	 * only when targetEntry is non-null.
	 */
	public void setTargetEntry(DeezerEntry enty) {
		if (enty != null) {
			targetEntry = enty;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so initView, bindSlots and initUtils
		// run once per cview. bindSlots must follow initView because it uses the buttons and
		// adapter that initView creates.
		if(cview == null){
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}

	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		title = (TextView)cview.findViewById(R.id.vtitle);
		title.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Add_to_Playlist").toUpperCase());
		
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore); 
		// The button stays wired to clickListener but is hidden, so it cannot be tapped.
		moreButton.setVisibility(View.INVISIBLE);
		
		initPageView(cview);
		listView = (PTRListView)cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDividerHeight(0);
		
		playlistAdapter = new SelectPlaylistAdapter();
		listView.setAdapter(playlistAdapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		playlistAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<Option>() {

			@Override
			public void onItemClick(int index, List<Option> data) {
				// index is the tapped row's position and data is the adapter's own options list,
				// so the lookup stays in range.
				Option opt = data.get(index);
				if (opt != null) {
					handleOption(opt, targetEntry);
				}
			}
		});
	}
	
	private void handleOption(Option opt, DeezerEntry curEnty) {
		if (opt == null || curEnty == null) {
			return;
		}
		
		// The check ignores case, so an id of "NewList" takes the create path. Both branches build
		// the same URL, e.g. summary "S" and id "7" give "S?p=7"; only the listener differs.
		if (opt.id.toLowerCase().contains("new")) {
			String requestUrl = curEnty.summary + "?p=" + opt.id;
			CreateNewPlaylistListener listener = new CreateNewPlaylistListener(requestUrl);
			DeezerRequestAction.getEntry(requestUrl, listener);
		} else {
			String requestUrl = curEnty.summary + "?p=" + opt.id;
			AddToPlaylistListener listener = new AddToPlaylistListener(requestUrl);
			DeezerRequestAction.getEntry(requestUrl, listener);
		}
	}
	
	
	private void showCreatePlaylistDialog(final DeezerEntry targetEntry) {
		if (targetEntry == null || getActivity() == null) {
			return;
		}
		
		final DlgInput dialog = new DlgInput(getActivity(), R.style.CustomDialog);
		// Confirm starts disabled and is enabled only by the edit listener once text is typed.
		dialog.setConfirmEnabled(false);
		dialog.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Create_New_Playlist"));
		dialog.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Please_enter_a_name"));
		dialog.setCancelText(SkinResourcesUtils.resolveString("deezer_Cancel"), GlobalUIConfig.q);
		dialog.setConfirmText(SkinResourcesUtils.resolveString("deezer_Create"), GlobalUIConfig.q);
		dialog.setConfirmEnabled(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				hideKeyboard(dialog.editText);
			}
		});
		dialog.setListener(new DlgInput.DlgInputListener() {
			
			@Override
			public void onConfirm(String content) {
				hideKeyboard(dialog.editText);
				dialog.dismiss();
				
				// Whitespace-only names pass the edit listener, which checks only length, so they
				// are caught here and answered with a toast instead of a request.
				if (StringUtils.isEmpty(content.trim())) {
					Toast.makeText(getActivity(), SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Name_can_t_be_blank"), Toast.LENGTH_SHORT).show();
				} else {
					// The summary used here belongs to the entry returned by the create-option
					// request, not the fragment's targetEntry field; the typed name is URL-encoded
					// before being appended.
					String requestUrl = targetEntry.summary + "?name=" + URLEncoder.encode(content).trim();
					DeezerRequestAction.getEntry(requestUrl, new AddToPlaylistListener(requestUrl));
				}
			}
			
			@Override
			public void onCancel() {
				hideKeyboard(dialog.editText);
				dialog.dismiss();
			}
		});
		
		dialog.setEditListener(new DlgInput.DlgInputEditListener() {
			
			@Override
			public void onTextChanged2(CharSequence s, Button button) {
				if (s.length() > 0) {
					button.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));					
					button.setEnabled(true);
				} else {
					button.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray_light));
					button.setEnabled(false);
				}
			}
		});
		
		dialog.show();
		
	}
	
	
	/**
	 * Needs the fragment to be attached, since getActivity() is dereferenced; the window token
	 * comes from the dialog's edit field.
	 */
	protected void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService ( Context.INPUT_METHOD_SERVICE );
    	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0 );
	}

	@Override
	public void initUtils() {
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch search = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, search, true);
			}
		}
	};
	
	InsertActionListener insertListener = null;
	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		// The listener is created once and reused on later resumes, so its failure count carries
		// over until a non-null success resets it.
		if (targetEntry != null) {
			if (insertListener == null) {
				insertListener = new InsertActionListener();
			}
			
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
			
			String insertAction = targetEntry.summary;
			// The value getEntry returns at once goes through loadPlaylists in background mode,
			// where an empty result leaves the loading message up. The listener later passes its
			// result in foreground mode, where an empty result hides it.
			DeezerEntry entry = DeezerRequestAction.getEntry(insertAction, insertListener);
			loadPlaylists(entry, true);
		}
	}
	
	private void loadPlaylists(DeezerEntry entry, boolean isBackgroud) {
		// A null entry, null tracks or an empty track list all end the load here.
		if (entry == null || entry.tracks == null || entry.tracks.size() == 0) {
			if (!isBackgroud) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}
		
		WAApplication.instance.showLoading(getActivity(), false, null);
		
		// Only the first track's options become list rows; without options both the adapter and
		// targetEntry keep their previous values.
		DeezerEntry playlistEntry = entry.tracks.get(0);
		if (playlistEntry.options == null || playlistEntry.options.size() == 0) {
			return;
		}
		
		// From here on, option requests are built from this response's summary rather than from
		// the entry given to setTargetEntry.
		targetEntry = entry;
		playlistAdapter.setOptions(playlistEntry.options);
	}
	
	class InsertActionListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		/**
		 * Counts errors since the last non-null success; a null success neither resets it nor
		 * loads anything.
		 */
		private int failureCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry == null) {
				return;
			} else {
				failureCount = 0;
			}
			
			loadPlaylists(entry, false);
		}

		@Override
		public void onError(Throwable error) {
			failureCount++;
			
			// Errors one to three each resend the request, so a run of failures makes four
			// attempts in all, and the fourth error asks for the user info instead. The retry
			// reads targetEntry when it runs, which may be the entry loadPlaylists stored.
			if (failureCount <= 3) {
				String insertAction = targetEntry.summary;
				DeezerRequestAction.getEntry(insertAction, this);
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerAddToPlaylist中获取insertAction失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
		
	}
	
	class CreateNewPlaylistListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		private String requestUrl = null;
		private int failureCount = 0;
		public CreateNewPlaylistListener(String url) {
			requestUrl = url;
		}
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				failureCount = 0;
			} else {
				return;
			}
			
			// The returned entry supplies the summary URL that the dialog's name request is sent
			// to.
			showCreatePlaylistDialog(entry);
		}

		@Override
		public void onError(Throwable error) {
			failureCount++;
			
			if (failureCount <= 3) {
				// With an empty URL the error is only counted and no request is resent.
				if (!StringUtils.isEmpty(requestUrl)) {
					DeezerRequestAction.getEntry(requestUrl, this);
				}
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerAddToPlaylist中createNewPlaylist失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
	}
	
	class AddToPlaylistListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {

		private String requestUrl = null;
		private int failureCount = 0;
		public AddToPlaylistListener(String url) {
			requestUrl = url;
		}
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				failureCount = 0;
			} else {
				return;
			}
			
			// The toast text is taken from the response's releaseDate field; the fragment then
			// leaves the back stack.
			WAApplication.instance.showToast(getActivity(), true, entry.releaseDate);
			FragTabUtils.popBackStack2(getActivity());
		}

		@Override
		public void onError(Throwable error) {
			failureCount++;
			
			if (failureCount <= 3) {
				if (!StringUtils.isEmpty(requestUrl)) {
					DeezerRequestAction.getEntry(requestUrl, this);
				}
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerAddToPlaylist中AddToPlaylistList失败超过3次");
				requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
			}
		}
	}
	
	class SelectPlaylistAdapter extends DeezerBaseAdadpter {

		/**
		 * Holds the list passed to setOptions; null means the adapter shows no rows.
		 */
		private List<Option> options = null;
		
		public void setOptions(List<Option> opts) {
			options = opts;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return options == null ? 0 : options.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem or getItemId. Clicks pass the position and
			// the options list straight to the listener.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textView;
			// The row's TextView is kept as the view tag, so a recycled row skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_to_playlist_item, null);
				textView = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			
			// The first row is centred both ways; the others are only centred vertically.
			if (position == 0) {
				textView.setGravity(Gravity.CENTER);
			} else {
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			textView.setText(options.get(position).name);
			textView.setTextColor(GlobalUIConfig.p);
			// A new click listener is set on every bind, so a recycled row reports its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SelectPlaylistAdapter.this.clickListener != null) {
						SelectPlaylistAdapter.this.clickListener.onItemClick(position, options);
					}
				}
			});
			convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
			return convertView;
		}
		
	}
}
