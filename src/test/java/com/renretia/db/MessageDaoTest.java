/*
 * Checks the per-device message store: rows of types 1, 2 and 3 go in for CAM-A and one for CAM-B.
 * Types 1 and 2 are counted as pictures and videos, a path is attached to one row, the rows are
 * listed by type, and they are deleted first by id and then by device.
 */
package com.renretia.db;

import static org.junit.Assert.assertEquals;

import com.renretia.camManager.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    /**
     * Both the message and the path tested below contain an apostrophe, so the store has to keep
     * quote characters intact through insert and query.
     */
    private static MessageBean bean(String did, int msgType, long time) {
        MessageBean bean = new MessageBean();
        bean.setDid(did);
        bean.setMsgType(msgType);
        bean.setTime(time);
        bean.setMessage("it's " + did);
        return bean;
    }

    @Test
    public void countsAndPicturePathArePerDevice() {
        MessageDao dao = MessageDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insert(bean("CAM-A", 1, 100));
        dao.insert(bean("CAM-A", 1, 300));
        dao.insert(bean("CAM-A", 2, 200));
        // insert returns the row id, which setPicturePaht and delete take.
        int alarm = dao.insert(bean("CAM-A", 3, 400));
        dao.insert(bean("CAM-B", 1, 500));

        assertEquals(2, dao.getPictureCount("CAM-A"));
        assertEquals(1, dao.getVideoCount("CAM-A"));
        assertEquals(1, dao.getPictureCount("CAM-B"));
        assertEquals(0, dao.getVideoCount("CAM-B"));

        dao.setPicturePaht(alarm, "/pictures/a'1.jpg");
        List<MessageBean> alarms = dao.getMessageList("CAM-A", 3);
        assertEquals(1, alarms.size());
        assertEquals("/pictures/a'1.jpg", alarms.get(0).getLocalPath());
        assertEquals("it's CAM-A", alarms.get(0).getMessage());

        List<MessageBean> pictures = dao.getMessageList("CAM-A", 1);
        // Times 100 and 300 were inserted oldest first, and the list is expected newest first, so
        // 300 comes back at index 0.
        assertEquals(300, pictures.get(0).getTime());
        dao.delete(pictures.get(0).getId());
        assertEquals(1, dao.getPictureCount("CAM-A"));

        // Removing CAM-A must leave the single row of CAM-B in place.
        dao.deleteDeviceMessage("CAM-A");
        assertEquals(0, dao.getPictureCount("CAM-A") + dao.getVideoCount("CAM-A") + dao.getMessageList("CAM-A", 3).size());
        assertEquals(1, dao.getPictureCount("CAM-B"));
    }
}
