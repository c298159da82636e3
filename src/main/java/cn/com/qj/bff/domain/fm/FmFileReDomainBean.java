/*
 * Extends FmFileDomainBean with the stored file's id and URL.
 */
package cn.com.qj.bff.domain.fm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FmFileReDomainBean extends FmFileDomainBean {

    private Integer fileId;

    private String fileUrl;
}
