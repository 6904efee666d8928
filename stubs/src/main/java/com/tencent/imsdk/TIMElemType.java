// Stands in for the Tencent IM SDK's TIMElemType (the element kinds the app sends).
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Face, Custom
}
