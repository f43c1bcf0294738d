/*
 * Keeps a local SQLite copy of commodities and clothes orders and reads it back as model objects.
 * The constructor builds the insert, update and select SQL text once, together with callbacks that
 * bind model fields to statement parameters or read cursor columns into models. Each public method
 * pairs SQL strings with their callbacks when calling UtilDBObject. The insert methods pass both
 * an insert and an update pair. Reads return only rows whose edtstate is 1, and orders are read
 * one window at a time.
 */
package com.selleno.outplay.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.baseprojct.util.UtilDBObject;
import com.example.baseprojct.util.UtilDBObject.bindDataMethod;
import com.example.baseprojct.util.UtilDBObject.bindInsertData;
import com.selleno.outplay.model.OrderClothes;
import com.selleno.outplay.table.CommodityInfo;
import com.selleno.outplay.util.DBManager;

import java.util.List;

public class WasherService {
    /**
     * Wraps a DBManager opened on the given context; every read and write here goes through it.
     */
    private UtilDBObject mDBObject;
    /**
     * 插入Sql语句
     */
    private String mSQLCommodityInsert;
    private String mSQLCommodityUpdate;
    private bindInsertData<CommodityInfo> mBindDataCommodityInsert;
    private bindInsertData<CommodityInfo> mBindDataCommodityUpdata;
    /**
     * 查询Sql语句
     */
    private String mSQLCommoditySelect;
    /**
     * Reads the columns of mSQLCommoditySelect by position, so both selectCommodity methods share
     * it.
     */
    private bindDataMethod<CommodityInfo> mBindDataCommoditySelect;

    /**
     * 查询Sql语句
     */
    private String mSQLCommoditySelectLastTime;

    /*
     * 插入Sql语句
     */
    private String mSQLOrderInsert;
    private bindInsertData<OrderClothes> mBindDataOrderInsert;

    private String mSQLOrderUpdate;
    private bindInsertData<OrderClothes> mBindDataOrderUpdata;

    private String mSQLOrderSelect;
    private bindDataMethod<OrderClothes> mBindDataOrderSelect;

    public WasherService(Context context) {
        mDBObject = new UtilDBObject(new DBManager(context));

        // 商品列表插入语句
        String[] insertCommodity = new String[] { "infoid", "typeid", "unit",
                "name", "price", "lastedttime", "edtstate" };
        // The column array is shared by both statements; the insert binder follows its order at
        // parameters 1 to 7.
        mSQLCommodityInsert = BedroomService.createInsertSql(insertCommodity, "CommodityInfo").toString();
        mSQLCommodityUpdate = BedroomService.createUpdateSql(insertCommodity, "CommodityInfo").toString();

        // selectCommodity(int) appends a further condition to this text, so it has to keep ending
        // in its where clause.
        mSQLCommoditySelect = "select infoID,unit,name,price from commodityinfo  where edtstate=1";
       
        mSQLCommoditySelectLastTime = "select max(lastedttime) from commodityinfo";
        
        mBindDataCommoditySelect = new bindDataMethod<CommodityInfo>() {

            @Override
            public void bindData(CommodityInfo t, Cursor cursor) {
                // Indices follow the select list: 0 infoID, 1 unit, 2 name, 3 price; the other
                // fields keep their defaults.
                t.infoid = cursor.getInt(0);
                t.unit = cursor.getString(1);
                t.name = cursor.getString(2);
                t.price = cursor.getFloat(3);
            }
        };

        mBindDataCommodityInsert = new bindInsertData<CommodityInfo>() {

            @Override
            public void bindData(CommodityInfo t, SQLiteStatement sqlite) {
                // Integer fields go through bindDouble, so they are bound as REAL values.
                sqlite.bindDouble(1, t.infoid);
                sqlite.bindDouble(2, t.typeid);
                sqlite.bindString(3, t.unit);
                sqlite.bindString(4, t.name);
                sqlite.bindDouble(5, t.price);
                sqlite.bindString(6, t.lastedttime);
                sqlite.bindDouble(7, t.edtstate);
            }
        };

        mBindDataCommodityUpdata = new bindInsertData<CommodityInfo>() {

            @Override
            public void bindData(CommodityInfo t, SQLiteStatement sqlite) {
                // Binds the six non-key fields at 1 to 6 and infoid last at 7, the position the
                // update statement must give its key.
                sqlite.bindDouble(1, t.typeid);
                sqlite.bindString(2, t.unit);
                sqlite.bindString(3, t.name);
                sqlite.bindDouble(4, t.price);
                sqlite.bindString(5, t.lastedttime);
                sqlite.bindDouble(6, t.edtstate);
                sqlite.bindDouble(7, t.infoid);
            }
        };
        //订单插入语句
        String[] insertOrder = new String[] { "orderid", "ordertype", "ordernumber",
                "priceestimation", "priceactual", "createtime", "updatetime",
                "orderstate", "userid", "edtstate" };
        // Orders use ten columns, and both order binders depend on this order.
        mSQLOrderInsert = BedroomService.createInsertSql(insertOrder, "OrderInfo").toString();

        mSQLOrderUpdate = BedroomService.createUpdateSql(insertOrder, "OrderInfo").toString();
        //分页查询显示数据
        mSQLOrderSelect ="select orderid,ordertype,orderstate,ordernumber,updatetime,priceestimation from orderinfo where edtstate = 1 limit ?,?";
                
       
        // Reads by position: 0 orderid, 1 ordertype, 2 orderstate, 3 ordernumber, 4 updatetime, 5
        // priceestimation; the remaining order fields stay at their defaults.
        mBindDataOrderSelect = new bindDataMethod<OrderClothes>() {

            @Override
            public void bindData(OrderClothes t, Cursor cursor) {
                t.orderid = cursor.getInt(0);
                t.ordertype = cursor.getInt(1);
                t.orderstate = cursor.getInt(2);
                t.ordernumber = cursor.getString(3);
                t.updatetime = cursor.getString(4);
                t.priceestimation = cursor.getInt(5);
            }
        };

        mBindDataOrderInsert = new bindInsertData<OrderClothes>() {
            @Override
            public void bindData(OrderClothes data, SQLiteStatement sqLiteStatement) {

                // Parameters 1 to 10 follow the ten-column array.
                sqLiteStatement.bindDouble(1, data.orderid);
                sqLiteStatement.bindDouble(2, data.ordertype);
                sqLiteStatement.bindString(3, data.ordernumber);
                sqLiteStatement.bindDouble(4, data.priceestimation);
                sqLiteStatement.bindDouble(5, data.priceactual);
                sqLiteStatement.bindString(6, data.createtime);
                sqLiteStatement.bindString(7, data.updatetime);
                sqLiteStatement.bindDouble(8, data.orderstate);
                sqLiteStatement.bindDouble(9, data.userid);
                sqLiteStatement.bindDouble(10, data.edtstate);

            }
        };

        mBindDataOrderUpdata = new bindInsertData<OrderClothes>() {
            @Override
            public void bindData(OrderClothes data, SQLiteStatement sqLiteStatement) {
                // orderid is left out at the front and bound last at 10, as infoid is in the
                // commodity update.
                sqLiteStatement.bindDouble(1, data.ordertype);
                sqLiteStatement.bindString(2, data.ordernumber);
                sqLiteStatement.bindDouble(3, data.priceestimation);
                sqLiteStatement.bindDouble(4, data.priceactual);
                sqLiteStatement.bindString(5, data.createtime);
                sqLiteStatement.bindString(6, data.updatetime);
                sqLiteStatement.bindDouble(7, data.orderstate);
                sqLiteStatement.bindDouble(8, data.userid);
                sqLiteStatement.bindDouble(9, data.edtstate);
                sqLiteStatement.bindDouble(10, data.orderid);
            }
        };
    }
    
    /*
     * 1. 插入数据 
     */
    public void insertCommodity(List<CommodityInfo> list) {
        // Both statement pairs go to inserObj together, and each binder has to match its own SQL.
        mDBObject.inserObj(list, mSQLCommodityInsert, mBindDataCommodityInsert, mSQLCommodityUpdate,
                mBindDataCommodityUpdata);
    }

    /*
     * 2. 查询有效数据 
     */
    public List<CommodityInfo> selectCommodity() {
        // When the query throws, the result is null rather than an empty list, so callers must
        // check for it.
        List<CommodityInfo> list = null;
        try {
            list = mDBObject.selectObject(CommodityInfo.class, mBindDataCommoditySelect, mSQLCommoditySelect);

        } catch (Exception e) {
           
        }
        return list;
    }
    
    /*
     * 3.通过infoID查询该商品
     */
    public CommodityInfo selectCommodity(int id) {
        CommodityInfo info = null;
        try {
            // Adds " and infoID=?" to the valid-rows query and binds id as its only argument.
            List<CommodityInfo> list = mDBObject.selectObject(CommodityInfo.class, mBindDataCommoditySelect,
                    mSQLCommoditySelect + " and infoID=?" ,
                    String.valueOf(id));
            // The row is returned only when exactly one matched; no match, several matches or an
            // exception give null.
            if(list.size() == 1)
                info = list.get(0);
        } catch (Exception e) {
           
        }
        return info;
    }
    /*
     * 4.获取最新更新时间
     */
    public String selectCommodityLastTime() {
        String lastTime = "";
        // max yields a single row, so moveToFirst fails only if the query returns none.
        Cursor cursor = mDBObject.selectData(mSQLCommoditySelectLastTime);
        // An empty table gives one NULL row, which keeps the "" default.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            lastTime = cursor.getString(0);
        }
        cursor.close();
        return lastTime;
    }
    
    
    /*
     * 5. 插入订单数据
     */
    public void InsertOrder(List<OrderClothes> list) {
        // Pairs the order statements and binders the same way insertCommodity does.
        mDBObject.inserObj(list, mSQLOrderInsert, mBindDataOrderInsert, mSQLOrderUpdate, mBindDataOrderUpdata);
        
    }
    
    /*
     * 6. 分页查询
     * @return List<OrderClothes> 订单列表数据
     * @param page 查询起始位置
     * @param pageSize 每页条目数
     */
    public List<OrderClothes> selectOrder(int page,int pageSize){
        List<OrderClothes> orderlist = null;
        
        try {
            // In SQLite's "limit ?,?" the first value is an offset and the second a count, so page
            // is a row position, not a page number: page 20 and pageSize 10 give the 21st to 30th
            // valid orders. Both values are passed as strings, and an exception leaves null.
            orderlist = mDBObject.selectObject(OrderClothes.class, mBindDataOrderSelect, mSQLOrderSelect,String.valueOf(page),String.valueOf(pageSize));
        } catch (Exception e) {
          
        }
        return orderlist;
    }
}
