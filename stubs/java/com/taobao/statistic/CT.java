// Stand-in for the vendor SDK's CT, written for this project: the kinds of control an
// analytics event can refer to.
package com.taobao.statistic;

public enum CT {
    Button, Image, Text, Dialog, List
}
