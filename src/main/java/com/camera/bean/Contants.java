/*
 * Holds app-wide constants and static lookups that turn numeric codes from a camera into localized
 * strings or drawable ids. Each lookup is a chain of equality tests with a fixed fallback for
 * codes it does not list: a connecting string, an empty string, 0, the level-0 battery icon or the
 * generic camera icon. The string lookups read resources through the Context passed in, while the
 * icon lookups need no Context and return R.mipmap ids.
 */
package com.camera.bean;

import android.content.Context;

import com.wiseecamera.R;

public class Contants {
 public static final String APP_NAME = "BlueCam";
 public static final String DEFAULT_CAM_PWD = "admin";
 public static final String GX_APP_KEY="YOUR_GX_APP_KEY";
 
 //推送平台
 public class PushPlatform {
	  //个信推送
	 public static final int GX_PUSH = 1;
 }
 
 	/**
 	 * Statuses not listed keep the connecting string set at the top, so 4 returns connecting. 2, 9
 	 * and -6 give offline; 3, -15 and 101 give connect failed; -3 gives timeout; -4 gives invalid
 	 * id; -23 gives the user/password error string.
 	 */
 	public static String getOnlineStatusString(int onlineStatus,Context context){
		String onlineStr = context.getResources().getString(R.string.camera_status_connecting);
		if(onlineStatus==0){
			onlineStr = context.getResources().getString(R.string.camera_status_connecting);
		}else if(onlineStatus==2||onlineStatus==9){
			onlineStr = context.getResources().getString(R.string.camera_status_offline);
		}else if(onlineStatus==-3){
			onlineStr = context.getResources().getString(R.string.camera_status_connect_timeout);
		}else if(onlineStatus==2){//2 设备未连接  3 设备连接失败
			onlineStr = context.getResources().getString(R.string.camera_status_disconnect);
		}else if(onlineStatus==-15||onlineStatus==101||onlineStatus==3){
			onlineStr = context.getResources().getString(R.string.camera_status_connect_failed);
		}else if(onlineStatus==1){
			onlineStr = context.getResources().getString(R.string.camera_status_online);
		}else if(onlineStatus==-4){
			onlineStr = context.getResources().getString(R.string.camera_status_invalid_id);
		}else if(onlineStatus==-23){
			onlineStr = context.getResources().getString(R.string.camera_status_user_pwd_err);
		}else if(onlineStatus==-6){
			onlineStr = context.getResources().getString(R.string.camera_status_offline);
		}
		return onlineStr;
	}
 	/**
 	 * Returns an empty string for any type not listed, such as 7, so callers get text only for 2,
 	 * 4, 5, 6, 10, 11 and 81 to 90.
 	 */
 	public static String getAlarmMsgForType(Context context, int type) {
         String msg="";
         if(type==2) {
             msg = context.getResources().getString(R.string.alarm_move_lable);
         }else if(type==5) {
              msg = context.getResources().getString(R.string.alerm_gpio_lable);
         }else if(type==4) {
              msg = context.getResources().getString(R.string.alarm_audio_lable);
         }else if(type==6) {
              msg = context.getResources().getString(R.string.alerm_pir_lable);
         }else if(type==10) {
             msg = context.getResources().getString(R.string.doorbell_pressed_call);
         }else if(type==81) {
              msg = context.getResources().getString(R.string.alarm433_control_bf_alarm);
         }else if(type==82) {
             msg = context.getResources().getString(R.string.alarm433_control_cf_alarm);
        }else if(type==83) {
             msg = context.getResources().getString(R.string.alarm433_control_db_alarm);
        }else if(type==84) {
             msg = context.getResources().getString(R.string.alarm433_control_call_alarm);
        }else if(type==85) {
             msg = context.getResources().getString(R.string.alarm433_pir_alarm);
        }else if(type==86) {
             msg = context.getResources().getString(R.string.alarm433_smoke_s_alarm);
        }else if(type==87) {
            msg = context.getResources().getString(R.string.alarm433_door_s_alarm);
        }else if(type==88) {
            msg = context.getResources().getString(R.string.alarm433_air_s_alarm);
       }else if(type==89) {
           msg = context.getResources().getString(R.string.alarm433_door_close_alarm);
      }else if(type==90) {
          msg = context.getResources().getString(R.string.alarm433_door_low_alarm);
     }else if(type==11) {
        msg = context.getResources().getString(R.string.setting_alarm_move_lable1);
     }
         return msg;
    }

    /**
     * Only codes 81 to 88 get a label. Codes 89 and 90 do have alarm messages in
     * getAlarmMsgForType, but here they return an empty string like any other code.
     */
    public static String getAlarm433TypeLable(Context context, int type) {
        if(type==81) {
            return context.getResources().getString(R.string.alarm433_control_bf); 
        }
        else if(type==82) {
            return context.getResources().getString(R.string.alarm433_control_cf); 
        }
        else if(type==83) {
            return context.getResources().getString(R.string.alarm433_control_db); 
        } 
        else if(type==84) {
            return context.getResources().getString(R.string.alarm433_control_call); 
        }
        else if(type==85) {
            return context.getResources().getString(R.string.alarm433_pir); 
        }
        else if(type==86) {
            return context.getResources().getString(R.string.alarm433_smoke_s); 
        }
        else if(type==87) {
            return context.getResources().getString(R.string.alarm433_door_s); 
        }
        else if(type==88) {
            return context.getResources().getString(R.string.alarm433_ari_s); 
        }
     
        return "";
    }

    /**
     * Covers the same 81 to 88 range as getAlarm433TypeLable, giving one icon id per code. Every
     * other value returns 0, so a caller should test for 0 before using the result as an icon.
     */
    public static int getAlarm433Type(int eventType) {
        if(eventType==81) {
            return R.mipmap.alarm433_type_bf;
        }else if(eventType==82) {
            return R.mipmap.alarm433_type_cf;
        }else if(eventType==83) {
            return R.mipmap.alarm433_type_db;
        }else if(eventType==84) {
            return R.mipmap.alarm433_type_jjhj;
        }else if(eventType==85) {
            return R.mipmap.alarm433_type_pir;
        }else if(eventType==86) {
            return R.mipmap.alarm433_type_yg;
        }else if(eventType==87) {
            return R.mipmap.alarm433_type_mc;
        }else if(eventType==88) {
            return R.mipmap.alarm433_type_qg;
        }
       
     return 0;
}

    /**
     * 电池电量图标
     * @param powerLevel 电量等级
     * @return 图标资源
     */
    public static int getBatteryLable(int powerLevel) {
        // default is grouped with case 0, so a negative level or one above 5, such as 7, shows the
        // same icon as level 0.
        switch(powerLevel) {
            case 0:
            default:
                return R.mipmap.camera_battery_00;
            case 1:
                return R.mipmap.camera_battery_01;
            case 2:
                return R.mipmap.camera_battery_02;
            case 3:
                return R.mipmap.camera_battery_03;
            case 4:
                return R.mipmap.camera_battery_04;
            case 5:
                return R.mipmap.camera_battery_05;
        }
    }
    /**
     * 通过类型获取摄像机类型图标
     * @param camType 摄像机类型
     * @return 图标资源
     */
    public static int getCameraType(int camType) {
         // Types 5 and 9 share one icon, and 0, 4, 6 and any other unlisted value end at the ipc
         // camera icon.
         if(camType==0) {
             return R.mipmap.type_ipc_camera; 
        }else if(camType==1) {
            return R.mipmap.type_alarm_camera_icon; 
        }else if(camType==2) {
            return R.mipmap.type_doorbell_camera; 
        }else if(camType==3) {
            return R.mipmap.type_qj_camera; 
        }else if(camType==5) {
            return R.mipmap.type_qj_camera_common; 
         }else if(camType==7) {
             return R.mipmap.type_battery_camera; 
        }else if(camType==8) {
            return R.mipmap.type_qj_doublelight_camera; 
        }else if(camType==9) {
            return R.mipmap.type_qj_camera_common; 
        }
        return R.mipmap.type_ipc_camera;
     }
    
 
}
