// Stand-in for the laser framework's FileBean: an uploaded file as the file service receives it.
package com.yqbsoft.laser.service.suppercore.file;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileBean {

    private byte[] bytes;

    private String fileType;

    private String originalFilename;

    private Long size;
}
