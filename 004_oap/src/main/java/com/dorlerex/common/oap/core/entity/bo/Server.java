/*
 * Takes a snapshot of host and JVM state with OSHI and the JDK. copyTo samples CPU ticks over one
 * second, then fills the memory, system identity and JVM figures into the four nested holders. The
 * call blocks for about that second and overwrites the holders in place; callers read the results
 * afterwards through the getters.
 */
package com.dorlerex.common.oap.core.entity.bo;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import lombok.Data;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.CentralProcessor.TickType;
import oshi.hardware.GlobalMemory;
import oshi.util.Util;

/**
 * 服务器相关信息
 */
@Data
public class Server {

    /**
     * CPU使用率的采样间隔（毫秒）
     */
    private static final int OSHI_WAIT_MILLIS = 1000;

    private Sys sys = new Sys();

    private Cpu cpu = new Cpu();

    private Mem mem = new Mem();

    private Jvm jvm = new Jvm();

    /**
     * 采集系统、CPU、内存和JVM信息
     */
    public void copyTo() throws Exception {
        // CPU sampling runs first, so its one-second wait comes before the other readings.
        SystemInfo si = new SystemInfo();
        setCpuInfo(si.getHardware().getProcessor());
        setMemInfo(si.getHardware().getMemory());
        setSysInfo(si);
        setJvmInfo();
    }

    private void setCpuInfo(CentralProcessor processor) {
        // Tick counters are cumulative, so two readings taken OSHI_WAIT_MILLIS apart are
        // subtracted per tick type; for example, idle ticks of 1000 then 1700 make free 700.
        long[] prevTicks = processor.getSystemCpuLoadTicks();
        Util.sleep(OSHI_WAIT_MILLIS);
        long[] ticks = processor.getSystemCpuLoadTicks();
        long[] diff = new long[ticks.length];
        long total = 0;
        for (int i = 0; i < ticks.length; i++) {
            diff[i] = ticks[i] - prevTicks[i];
            // total sums every tick type, including types not stored below, so sys + used + wait +
            // free can be less than total.
            total += diff[i];
        }
        cpu.setCpuNum(processor.getLogicalProcessorCount());
        cpu.setTotal(total);
        cpu.setSys(diff[TickType.SYSTEM.getIndex()]);
        cpu.setUsed(diff[TickType.USER.getIndex()]);
        cpu.setWait(diff[TickType.IOWAIT.getIndex()]);
        cpu.setFree(diff[TickType.IDLE.getIndex()]);
    }

    private void setMemInfo(GlobalMemory memory) {
        mem.setTotal(memory.getTotal());
        mem.setFree(memory.getAvailable());
        // used counts memory not available, so memory the OS can reclaim counts as free.
        mem.setUsed(memory.getTotal() - memory.getAvailable());
    }

    private void setSysInfo(SystemInfo si) throws Exception {
        // getLocalHost can throw UnknownHostException, which copyTo passes on to its caller.
        sys.setComputerName(InetAddress.getLocalHost().getHostName());
        sys.setOsName(si.getOperatingSystem().toString());
        sys.setOsArch(System.getProperty("os.arch"));
        sys.setUserDir(System.getProperty("user.dir"));
    }

    private void setJvmInfo() {
        Runtime runtime = Runtime.getRuntime();
        // total is the heap currently reserved, max the limit it may grow to, and free the unused
        // part of total.
        jvm.setTotal(runtime.totalMemory());
        jvm.setMax(runtime.maxMemory());
        jvm.setFree(runtime.freeMemory());
        jvm.setVersion(System.getProperty("java.version"));
        jvm.setHome(System.getProperty("java.home"));
        jvm.setStartTime(ManagementFactory.getRuntimeMXBean().getStartTime());
    }

    /**
     * 系统信息
     */
    @Data
    public static class Sys {
        private String computerName;
        private String osName;
        private String osArch;
        private String userDir;
    }

    /**
     * CPU信息，时间片为采样间隔内的增量
     */
    @Data
    public static class Cpu {
        private int cpuNum;
        private long total;
        private long sys;
        private long used;
        private long wait;
        private long free;
    }

    /**
     * 内存信息（字节）
     */
    @Data
    public static class Mem {
        private long total;
        private long used;
        private long free;
    }

    /**
     * JVM信息，内存单位字节，启动时间为毫秒时间戳
     */
    @Data
    public static class Jvm {
        private long total;
        private long max;
        private long free;
        private String version;
        private String home;
        private long startTime;
    }
}
