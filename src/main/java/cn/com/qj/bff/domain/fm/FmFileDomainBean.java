/*
 * Lombok bean for a file and its metadata; fileContext holds the content as raw bytes, and
 * FmFileReDomainBean adds an id and URL.
 */
package cn.com.qj.bff.domain.fm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FmFileDomainBean {

    private String fileName;

    private String fileOwner;

    private String fileType;

    private String fileSort;

    private String tenantCode;

    private String rootPath;

    private byte[] fileContext;
}
