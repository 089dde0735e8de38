/*
 * Inflates a search bar layout into this LinearLayout and connects its input field, search icon,
 * clear icon and cancel label to callbacks. Typing shows or hides the clear icon. When a
 * DlgSearchHistory has been set through setParentContext, typing also posts to that dialog's
 * handler: a suggestion request for non-empty trimmed text, or message 2 for empty text. A search
 * is reported through ISearchListener from the search icon, an Enter key-up or executeSearch, and
 * a cancel through ICancelListener. Both constructors run SetUpView, so the child views exist
 * before any setter is called; the click handlers check for null listeners, so listeners may be
 * set at any time.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.JasonProcess;
import com.galsaza.view.dlg.DlgSearchHistory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchView extends LinearLayout {
	
	public interface ICancelListener
	{
		void onCancel();
	}
	
	public interface ISearchListener
	{
		void onSearch(String str);
	}
	
	Context context;
	View cview;
	EditText vinputer;
	ImageView vsearch;
	ImageView vdel;
	ISearchListener searchListener;
	String search_hint;
	TextView vCancel = null;
			
	/**
	 * Host popup; typing posts to a handler only when this is a DlgSearchHistory.
	 */
	private PopupWindow parentContext = null;
	/**
	 * Hint kept by setEditTextHinterStr and applied at once if the input exists.
	 */
	String mEditHint = "";
	
	ICancelListener cancelListener = null;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		SetUpView(context);
		
	}
	
	public void setEditTextHinterStr(String str)
	{
		mEditHint = str;
		if(vinputer !=  null){
			vinputer.setHint(mEditHint);
		}
	}
	public PopupWindow getParentContext() {
		return parentContext;
	}

	public void setParentContext(PopupWindow parentContext) {
		this.parentContext = parentContext;
	}

	/**
	 * Clears focus from the inflated root and the input, then hides the keyboard using the input's
	 * window token.
	 */
	public void hideSoftKeyboard(){
		this.cview.clearFocus();
		vinputer.clearFocus();
		InputMethodManager inputManager = (InputMethodManager)  
			vinputer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(vinputer.getWindowToken(), 0);
	}
	
	/**
	 * The input takes focus first so the keyboard targets it; toggleSoftInput runs only while the
	 * manager reports itself active.
	 */
	public void showSoftKeyboard()
	{
		vinputer.requestFocus();
		final InputMethodManager imm = (InputMethodManager) vinputer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public SearchView(Context context) {
		super(context);
		SetUpView(context);
	}
	
	void SetUpView(Context context)
	{
		// With a null parent the inflated root's XML layout attributes are not applied; addView
		// then gives it the container's default layout params.
		cview = LayoutInflater.from(context).inflate(R.layout.search_view, null);
		this.addView(cview);
		
		FontManager.applyFonts((ViewGroup)cview);
		
		vinputer = (EditText)cview.findViewById(R.id.vsearch_inputer);
		vdel = (ImageView)cview.findViewById(R.id.vsearch_del);
		vCancel = (TextView)cview.findViewById(R.id.vcancel);
		vsearch = (ImageView)cview.findViewById(R.id.vsearch);
		
		// Input type is set to only the no-suggestions flag, so the keyboard offers no word
		// suggestions.
		vinputer.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		vCancel.setText(SkinResourcesUtils.resolveString("content_Cancel"));
		// The clear icon stays hidden until text is typed, and cancel stays hidden until
		// setCancelVisible(true).
		vdel.setVisibility(View.GONE);
		vCancel.setVisibility(View.GONE);
		requestFocus();
		bindSlots();
	}
	
	/**
	 * Shows exactly one of cancel and the search icon; INVISIBLE keeps the hidden one's space,
	 * unlike the GONE used at setup.
	 */
	public void setCancelVisible(boolean bCancel)
	{
		if(bCancel)
		{
			vCancel.setVisibility(View.VISIBLE);
			vsearch.setVisibility(View.INVISIBLE);
		}
		else
		{
			vCancel.setVisibility(View.INVISIBLE);
			vsearch.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Puts the cursor after the text; str must be non-null because its length is read.
	 */
	public void setLastSearchText(String str)
	{
		if(vinputer!=null){
			vinputer.setText(str);
			vinputer.setSelection(str.length());
		}
	}

	
	void bindSlots()
	{
		vsearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(searchListener !=  null)
					searchListener.onSearch(vinputer.getText().toString());
			}
			
		});
		
		vdel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// setText("") also runs afterTextChanged, which with a dialog parent posts message
				// 2.
				vinputer.setText("");
				vdel.setVisibility(View.GONE);
			}
			
		});
		
		vCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(cancelListener !=  null)
				{
					cancelListener.onCancel();
				}
			}
			
		});
		
		vinputer.addTextChangedListener(new TextWatcher()
		{
			
			CharSequence text;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				text = s;
				// Uses the raw length, so input of "  " shows the clear icon while its trimmed
				// length 0 takes the empty-input branch below.
				if(text != null && text.length() > 0)
				{
					vdel.setVisibility(View.VISIBLE);
				}
				else
				{
					vdel.setVisibility(View.GONE);
				}
				String str = s.toString().trim();
				// non-empty input: drop pending message 1 and request new results for the query
				if(str.length() > 0 && parentContext  !=  null && parentContext instanceof DlgSearchHistory){
					Handler handler = ((DlgSearchHistory)parentContext).handler;
					// Removing queued message 1 before the request keeps an older pending one from
					// being handled after this newer query.
					handler.removeMessages(1);
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("q", str));
					
					JasonProcess.requestSuggestions(handler, nvps);
				}
				
				// empty input: let the dialog handle message 2 once
				if(str.length() == 0 && parentContext  !=  null && parentContext instanceof DlgSearchHistory){
					Handler handler = ((DlgSearchHistory)parentContext).handler;
					// Removing before sending keeps at most one message 2 queued during fast
					// deletes.
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			}
		});
		
		vinputer.setOnKeyListener(new OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key up, so one Enter press calls onSearch once;
				// returning false lets the EditText handle the key as well.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					hideSoftKeyboard();
					if(searchListener !=  null)
						searchListener.onSearch(vinputer.getText().toString());
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Focuses the input and moves the cursor to the end of the new text.
	 */
	public void setInputText(String text)
	{
		if(vinputer!=null)
		{
			vinputer.setText(text);
			vinputer.requestFocus();
			vinputer.setSelection(vinputer.getText().toString().length());
		}
	}
	
	/**
	 * Returns the text untrimmed, unlike the trimmed query sent for suggestions.
	 */
	public String getInputText(){
		return vinputer.getText().toString();
	}
	
	public EditText getEditText(){
		return vinputer;
	}
	
	public void setSearchListener(ISearchListener listener)
	{
		searchListener = listener;
	}
	
	/**
	 * A null argument is ignored, so the previous hint stays.
	 */
	public void setSearchPlaceHolder(String text)
	{
		if(text !=  null)
			vinputer.setHint(text);
	}
	
	/**
	 * Runs the search icon's click handler, giving the same onSearch call as a tap; the keyboard
	 * is not hidden here.
	 */
	public void executeSearch()
	{
		vsearch.performClick();
	}
	
	public void setCancelListener(ICancelListener listener)
	{
		cancelListener = listener;
	}
}
