/*
 * Stores and reads user messages in the user_message table of the database opened through
 * TtmyDbHelper. saveUserMessage inserts both kinds of message from a server payload into one
 * table: MYBMessage rows get type "0" and OrderMessage rows get type "1". It also adds the number
 * received to the MESSAGE_COUNT value in Config. queryMessages reads one user's rows back newest
 * first as Message objects. The handle opened in the constructor stays open until close is called.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.MYBMessage;
import com.telroria.ttmy.bean.Message;
import com.telroria.ttmy.bean.OrderMessage;
import com.telroria.ttmy.bean.UserMessage;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;

public class MessageDao {
    private final SQLiteDatabase database;

    public MessageDao(Context context){
        // getReadableDatabase returns a writable handle whenever the database can be opened for
        // writing, and the insert methods rely on that.
        database= new TtmyDbHelper(context).getReadableDatabase();
    }

    public  void close(){
        database.close();
    }


    /**
     * 保存消息记录
     */
    public void saveUserMessage(UserMessage savedMessage){

        // A null payload changes neither the table nor the count.
        if (savedMessage!=null) {
            List<MYBMessage> mybMessages = savedMessage.getRes();
            List<OrderMessage> orderMessages = savedMessage.getRes1();
            if (mybMessages!=null){
                for (MYBMessage message : mybMessages) {
                    insertMybMessage(message);
                }
            }else{
                // Missing lists are replaced with empty ones so the count below still works.
                mybMessages=new ArrayList<>();
            }
            if (orderMessages!=null){
                for (OrderMessage message : orderMessages) {
                    insertOrderMessage(message);
                }
            }else{
                orderMessages=new ArrayList<>();
            }
            // Null entries inside a list insert nothing but are still counted. For example, 3
            // score and 2 order messages add 5 to MESSAGE_COUNT.
            int newCount = mybMessages.size() + orderMessages.size();
            Config instance = Config.getInstance();
            String count = instance.getValue("MESSAGE_COUNT");
            // An absent or empty stored count starts at 0. A non-numeric stored value makes
            // parseInt throw NumberFormatException.
            if (count==null||count.equals("")){
                count="0";
            }
            int countNum = Integer.parseInt(count);
            countNum+=newCount;
            instance.putValue("MESSAGE_COUNT",countNum+"");
        }
    }


    private void insertMybMessage(MYBMessage message) {
        if (message!=null){
            ContentValues values=new ContentValues();
            String time = message.getCreate_time();
            values.put("info_id",message.getId());
            values.put("uid",message.getUid());
            values.put("score",message.getScore());
            values.put("create_time",time);
            values.put("detail",message.getDetail());
            values.put("score_type",message.getType());
            // type tells the two kinds apart in the shared table. Order-only columns are left at
            // their column default for these rows.
            values.put("type","0");//表示美币消息
            database.insert("user_message",null,values);
        }
    }

    private void insertOrderMessage(OrderMessage message) {
        if (message!=null){
            ContentValues values=new ContentValues();
            String time = message.getCreate_time();
            values.put("info_id",message.getId());
            values.put("uid",message.getUid());
            values.put("order_id",message.getOrder_id());
            values.put("create_time",time);
            values.put("detail",message.getDetail());
            values.put("status",message.getStatus());
            values.put("works_id",message.getWorks_id());
            values.put("work_name",message.getWork_name());
            values.put("total",message.getTotal());
            values.put("orderid",message.getOrderid());
            values.put("type","1");//表示订单消息
            database.insert("user_message",null,values);
        }
    }

    public ArrayList<Message> queryMessages(String uid) {
        if (uid==null||uid.equals("")){
            // A null or empty uid returns null, not an empty list, so callers must check for it.
            return null;
        }
        ArrayList<Message> messages=new ArrayList<>();
        // ORDER BY id DESC returns the most recently inserted rows first.
        String sql = "SELECT info_id,detail,create_time,score,score_type,status,order_id,type,works_id,work_name,total,orderid FROM user_message WHERE uid=? order by id DESC";
        Cursor query = database.rawQuery(sql, new String[]{uid});
        while (query.moveToNext()){
            String info_id = query.getString(0);
            String detail = query.getString(1);
            String create_time = query.getString(2);
            String score = query.getString(3);
            String score_type = query.getString(4);
            String status = query.getString(5);
            String order_id = query.getString(6);
            String type = query.getString(7);
            String works_id = query.getString(8);
            String work_name = query.getString(9);
            String total = query.getString(10);
            String orderid = query.getString(11);
            // A missing time becomes "0000", which parses to 0.
            if (create_time==null||create_time.equals("")){
                create_time="0";
            }
            // Appending "000" multiplies the stored time by 1000; for example, "1500000000"
            // becomes 1500000000000.
            Message message = new  Message(Long.parseLong(create_time+"000"), detail, type, status, works_id, work_name, total, orderid, order_id);

            messages.add(message);
        }
        query.close();
        return messages;
    }
}
