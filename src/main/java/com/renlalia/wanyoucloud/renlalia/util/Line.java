/*
 * Standalone line counter. main walks a directory tree through Select, which recurses into
 * folders. For each regular file ending in .java, Select prints the path and line count and adds
 * that count to the static total printed at the end.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Line {

    private static int total = 0;
    private static int src = 0;

    public static void main(String[] args) throws Exception {
        File file = new File("D:/userworkspace/U-Drive/Android/U-Drive/app/src/main");

        Select(file);
        System.out.println("总行数是：" + total);

    }

    public static void Select(File file) throws Exception {
        if (file.isDirectory()) {

            File[] files = file.listFiles();
            // 遍历目录下所有的文件
            for (File f : files) {
                Select(f);
            }
        } else {
            if (file.isFile()) {
                // 将所有文件中后缀名为.java的文件选出来
                if (file.getAbsolutePath().endsWith(".java")) {
                    System.out.println(file.toString());
                    System.out.println("行数：" + getline(file));
                    total += getline(file);
                }
            }
        }
    }

    // 计算每个文件的行数
    private static int getline(File file) throws Exception {

        // Counts readLine results, so a trailing newline adds no extra line: "a\nb\n" and "a\nb"
        // both give 2, and an empty file gives 0; try-with-resources closes the reader even if
        // reading throws.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // 读取每个文件的最后一行为空时跳出循环
            int line = 0;
            while (br.readLine() != null) {
                line++;
            }
            return line;
        }
    }

}
