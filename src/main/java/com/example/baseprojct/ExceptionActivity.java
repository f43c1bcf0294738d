/*
 * Lists stored exception records and opens a detail screen for the one tapped. findViews builds a
 * UtilDBObject over a DBExceptionManager, reads the id, time and text of every row into
 * mListException, and shows them through AdapterNoType with ItemException rows. The click handler
 * in setListener reuses dbObject and mListException, so it depends on findViews having filled
 * them. It re-queries the tapped row by id and passes version and exception text to
 * ExceptionDetailActivity as one string under "data".
 */
package com.example.baseprojct;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.baseprojct.adapter.ItemException;
import com.example.baseprojct.exception.DBExceptionManager;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.model.ExceptionModel;
import com.example.baseprojct.util.UtilDBObject;
import com.example.baseproject.R;

import java.util.List;

public class ExceptionActivity extends AbstractActivity {
    /** VIEW */
    private ListView mListView;
    private List<ExceptionModel> mListException;
    /* data */
    private UtilDBObject dbObject;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.activity_exception);
    }

    @Override
    public void findViews() {
	super.findViews();
	mListView = (ListView) findViewById(R.id.list);
	dbObject = new UtilDBObject(new DBExceptionManager(this));
	// Columns are read by position, so indexes 0, 1 and 2 must follow the select list order
	// EXCPTIONID, TIME, EXCEPTION.
	UtilDBObject.bindDataMethod<ExceptionModel> bindData = new UtilDBObject.bindDataMethod<ExceptionModel>() {
	    @Override
	    public void bindData(ExceptionModel t,
		    Cursor cursor) {
		t.EXCPTIONID = cursor.getInt(0);
		t.TIME = cursor.getLong(1);
		t.EXCEPTION = cursor.getString(2);
	    }
	};
	// If the query or adapter setup throws, the exception is dropped, the list stays empty and
	// mListException keeps its prior value.
	try {
	    mListException = dbObject
		    .selectObject(
			    ExceptionModel.class,
			    bindData,
			    "select EXCPTIONID,TIME,EXCEPTION from ExceptionModel");
	    mListView.setAdapter(new AdapterNoType(mListException, this,
		    ItemException.class));
	} catch (Exception e) {
	}
    }

    @Override
    public void setListener() {
	super.setListener();
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The position indexes mListException directly because the adapter was built from this
		// same list.
		ExceptionModel exceptionModel = mListException.get(position);
		// This binder fills other fields than the one in findViews, again by column position of
		// its own select list.
		UtilDBObject.bindDataMethod<ExceptionModel> bindData = new UtilDBObject.bindDataMethod<ExceptionModel>() {
		    @Override
		    public void bindData(ExceptionModel t,
			    Cursor cursor) {
			t.versionCode = cursor.getInt(0);
			t.versionName = cursor.getString(1);
			t.EXCEPTION = cursor.getString(2);
		    }
		};
		try {
		    List<ExceptionModel> list = dbObject
			    .selectObject(
				    ExceptionModel.class,
				    bindData,
				    "select versionCode,versionName,EXCEPTION from ExceptionModel where EXCPTIONID = ?",
				    "" + exceptionModel.EXCPTIONID);
		    // When no row matches the id, nothing opens.
		    if (list.size() >= 1) {
			Bundle bundle = new Bundle();
			ExceptionModel detailModel = list.get(0);
			// Builds three "label:value" lines each ending in a newline, e.g.
			// "versionCode:3\nversionName:1.0\nEXCEPTION:...\n".
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("versionCode:"
				+ detailModel.versionCode);
			stringBuffer.append("\n");
			stringBuffer.append("versionName:"
				+ detailModel.versionName);
			stringBuffer.append("\n");
			stringBuffer.append("EXCEPTION:"
				+ detailModel.EXCEPTION);
			stringBuffer.append("\n");
			bundle.putString("data", stringBuffer.toString());
			startActivity(ExceptionDetailActivity.class, bundle);
		    }
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
	    }
	});
    }
}
