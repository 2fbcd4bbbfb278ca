/*
 * Shows a full-screen category picker and returns the chosen category to the screen that launched
 * it. onCreate reads three layer indexes from the launching intent, then InitInterface lays out
 * the title bar and the back button and builds a tree from TServiceInfo.m_pCatgory. Each top-level
 * category becomes a SuperTreeViewAdapter group holding TreeViewAdapter nodes for its second-level
 * categories, with third-level names as their children. A group click records the layer-1 index. A
 * child click records layers 2 and 3, puts all three in a RESULT_OK intent and finishes. The back
 * button finishes without setting a result.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ActivityTreeCategorySelect extends Activity {


	public LinearLayout layout;
	public Button m_btnReturn;
	public TextView m_tvTitle;
	public Paint fontPaint_;
	/**
	 * These -1 defaults are replaced in onCreate, where Bundle.getInt gives 0 for any key the
	 * caller did not put.
	 */
	public int iCatLayer1Index = -1;
	public int iCatLayer2Index = -1;
	public int iCatLayer3Index = -1;


	// 当前层
	private int iCurCatLayer = 1;
	private String parentCategoryName = "选择分类";

	SuperTreeViewAdapter superAdapter;
	ExpandableListView superTreeView;
	private String[] categoryName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent is expected to carry extras holding the three index keys.
		Bundle bundle = this.getIntent().getExtras();
		this.iCatLayer1Index = bundle.getInt("iCatLayer1Index");
		this.iCatLayer2Index = bundle.getInt("iCatLayer2Index");
		this.iCatLayer3Index = bundle.getInt("iCatLayer3Index");
		Log.v("onCreate:iCatLayer1Index", iCatLayer1Index+"");
		Log.v("onCreate:iCatLayer2Index", iCatLayer2Index+"");
		Log.v("onCreate:iCatLayer3Index", iCatLayer3Index+"");

		InitInterface();
	}

	private void InitInterface() {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activitytreecategoryselect);
		layout = (LinearLayout) findViewById(R.id.activitytreecategoryselect_linearlayout);

		fontPaint_ = new Paint();

		// 标题栏位图
		ImageView imageView_TitleBar = (ImageView) findViewById(R.id.imageViewTitle_TreeCategorySelect);
		ViewGroup.MarginLayoutParams mlp_TitleBar = (ViewGroup.MarginLayoutParams) imageView_TitleBar
				.getLayoutParams();
		mlp_TitleBar.leftMargin = 0;
		mlp_TitleBar.rightMargin = 0;
		mlp_TitleBar.topMargin = 0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar);
		imageView_TitleBar.requestLayout();
		imageView_TitleBar.invalidate();

		// 标题栏文字
		m_tvTitle = (TextView) findViewById(R.id.textViewParentName_TreeCategorySelect);
		ViewGroup.MarginLayoutParams mlp_TextViewTitle = (ViewGroup.MarginLayoutParams) m_tvTitle
				.getLayoutParams();
		m_tvTitle.setText(parentCategoryName);
		fontPaint_.setTextSize(24);
		// Centres the title by subtracting the text width at size 24 from the screen width. For
		// example, 480 wide with text measuring 100 gives a left margin of 190.
		mlp_TextViewTitle.leftMargin = (TDeviceInfo.SCREENWIDTH - (int) fontPaint_
				.measureText(m_tvTitle.getText().toString())) / 2;
		// Sizes are scaled from a 480-wide layout, so -60 becomes -90 on a 720-wide screen. The
		// negative margin lifts the text up onto the title bar image.
		mlp_TextViewTitle.topMargin = TDeviceInfo.SCREENWIDTH * (-60) / 480;
		mlp_TextViewTitle.width = TDeviceInfo.SCREENWIDTH * 200 / 480;
		mlp_TextViewTitle.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_tvTitle.setLayoutParams(mlp_TextViewTitle);
		m_tvTitle.requestLayout();
		m_tvTitle.invalidate();

		// 返回按钮
		m_btnReturn = (Button) findViewById(R.id.buttonReturn_TreeCategorySelect);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn = (ViewGroup.MarginLayoutParams) m_btnReturn
				.getLayoutParams();
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10 / 480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * (-80) / 480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100 / 480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// A zero alpha hides the button's own background, so only the title bar image shows behind
		// it.
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
		SetReturnClick();

		InitCateList();
		layout.invalidate();
	}

	// 设置返回按钮点击事件
	private void SetReturnClick() {
		m_btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTreeCategorySelect.this.finish();
			}
		});
	}

	private void InitCateList() {
		// 树状视图适配器
		superAdapter = new SuperTreeViewAdapter(ActivityTreeCategorySelect.this,
				tvChildClickEvent);
		// 树状视图控件
		superTreeView = (ExpandableListView) findViewById(R.id.ExpandableListView_TreeCategorySelect);
		// The adapter is emptied before it is rebuilt. The list from GetTreeNode is filled and
		// then handed back through UpdateTreeNode.
		superAdapter.RemoveAll();
		superAdapter.notifyDataSetChanged();
		List<SuperTreeViewAdapter.SuperTreeNode> superTreeNodes = superAdapter.GetTreeNode();
		for (int i = 0; i < TServiceInfo.m_pCatgory.length; i++) {
			SuperTreeViewAdapter.SuperTreeNode superNode = new SuperTreeViewAdapter.SuperTreeNode();
			// The leading spaces of 2, 6 and 10 indent the names so the three levels can be told
			// apart.
			superNode.parent = "  " + TServiceInfo.m_pCatgory[i].categoryName;
			for (int ii = 0; ii < TServiceInfo.m_pCatgory[i].subCategory.length; ii++) {
				TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
				node.parent = "      "
						+ TServiceInfo.m_pCatgory[i].subCategory[ii].categoryName;
				// Starts at 1, so third-level entry 0 is never listed. That is why the child click
				// adds 1: childPosition 0 maps to subCategory[1].
				for (int iii = 1; iii < TServiceInfo.m_pCatgory[i].subCategory[ii].subCategory.length; iii++) {
					node.childs
							.add("          "
									+ TServiceInfo.m_pCatgory[i].subCategory[ii].subCategory[iii].categoryName);
				}
				superNode.childs.add(node);
			}
			superTreeNodes.add(superNode);
		}
		superAdapter.UpdateTreeNode(superTreeNodes);
		superTreeView.setAdapter(superAdapter);
		superTreeView.setOnGroupClickListener(stvGroupClickEvent);
	}

	// 最后一层点击事件
	ExpandableListView.OnChildClickListener tvChildClickEvent = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Layer 2 comes from the id of the list view that was clicked, not from a position.
			iCatLayer2Index = parent.getId();
			iCatLayer3Index = childPosition + 1;
			Bundle bdl = new Bundle();
			bdl.putInt("iCatLayer1Index", iCatLayer1Index);
			bdl.putInt("iCatLayer2Index", iCatLayer2Index);
			bdl.putInt("iCatLayer3Index", iCatLayer3Index);

			Intent result = new Intent();
			result.putExtras(bdl);
			setResult(Activity.RESULT_OK, result);// 返回绑定数据
			finish();
			// The result is already set and the activity is finishing, so the return value has no
			// further effect here.
			return false;
		}
	};

	// 第一层点击事件
	ExpandableListView.OnGroupClickListener stvGroupClickEvent = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Groups were added in m_pCatgory order, so groupPosition is the index of the
			// top-level category. Returning false keeps the default expand and collapse behaviour.
			iCatLayer1Index = groupPosition;
			return false;
		}
	};
}
