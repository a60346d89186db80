/*
 * Portal stand-in for the document library as the portlets reach it: PortletFileRepository stores
 * each file under target/portal/documents/GROUP/FOLDER/ and says when guests may view a folder, and
 * DLFileEntryLocalService reads a file back.
 */
package portal;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.stream.Stream;

public class Documents {

	public static final File DIR = new File(State.DIR, "documents");

	public static class DLFileEntryLocalService {

		/**
		 * The version argument is ignored and the first file named with this id is read, whereas
		 * the document library returns that version's content.
		 */
		public InputStream getFileAsStream(long fileEntryId, String version) throws IOException {
			try (Stream<java.nio.file.Path> paths = Files.walk(DIR.toPath())) {
				File file = paths.map(
					java.nio.file.Path::toFile
				).filter(
					candidate -> candidate.getName().startsWith(fileEntryId + "-")
				).findFirst(
				).orElseThrow(
					() -> new IOException("No file entry " + fileEntryId)
				);

				return new FileInputStream(file);
			}
		}

	}

	public static class PortletFileRepository {

		public FileEntry addPortletFileEntry(
				long groupId, long userId, String className, long classPK, String portletId, long folderId,
				byte[] bytes, String fileName, String mimeType, boolean indexingEnabled)
			throws IOException {

			long fileEntryId = CounterLocalServiceUtil.increment();

			File dir = new File(DIR, groupId + "/" + folderId);

			dir.mkdirs();

			File file = new File(dir, fileEntryId + "-" + fileName);

			Files.write(file.toPath(), bytes);

			System.out.println("  document " + fileEntryId + ": " + file.getPath() + " (" + mimeType + ")");

			return StandIn.bean(
				FileEntry.class, "fileEntryId", fileEntryId, "groupId", groupId, "folderId", folderId, "title",
				fileName, "fileName", fileName, "mimeType", mimeType, "version", "1.0");
		}

		public Folder addPortletFolder(
			long userId, long repositoryId, long parentFolderId, String folderName, ServiceContext serviceContext) {

			// Guest view permission is only printed here; the portal would add it to the folder's
			// permissions.
			if (serviceContext.isAddGuestPermissions()) {
				System.out.println("  folder " + folderName + ": guests may view it");
			}

			return StandIn.bean(
				Folder.class, "folderId", State.id("folder." + repositoryId + "." + parentFolderId + "." + folderName),
				"name", folderName, "repositoryId", repositoryId);
		}

		public Repository addPortletRepository(long groupId, String portletId, ServiceContext serviceContext) {
			return StandIn.bean(
				Repository.class, "repositoryId", State.id("repository." + groupId + "." + portletId), "groupId",
				groupId, "portletId", portletId);
		}

	}

}
